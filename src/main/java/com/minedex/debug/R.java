package com.minedex.debug;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131230798;
        public static final int activity_vertical_margin=2131230799;
    }
    public static final class drawable {
        public static final int debug=2130837603;
        public static final int mycheck_box=2130837637;
        public static final int off=2130837648;
        public static final int on=2130837650;
    }
    public static final class id {
        public static final int action_settings=2131558686;
        public static final int cb_debug=2131558643;
        public static final int debug_disk_space =2131558543;
        public static final int debug_net_delay=2131558542;
        public static final int debug_systeminfo=2131558541;
        public static final int digitalClock=2131558540;
        public static final int iv_icon_debug=2131558639;
        public static final int log_lv =2131558544;
        public static final int rl_debug=2131558640;
        public static final int sendBtn=2131558644;
        public static final int setting_debug_content=2131558642;
        public static final int setting_debug_layout=2131558638;
        public static final int setting_debug_title=2131558641;
        public static final int tv_log=2131558629;
    }
    public static final class layout {
        public static final int debug_view=2130903072;
        public static final int item_log=2130903101;
        public static final int item_log_error=2130903102;
        public static final int layout_settings=2130903106;
    }
    public static final class menu {
        public static final int menu_main=2131689472;
    }
    public static final class string {
        public static final int action_settings=2131165365;
        public static final int address =2131165366 ;
        public static final int app_name=2131165211;
        public static final int app_quit_crash =2131165367 ;
        public static final int device_name =2131165370 ;
        public static final int hello_world=2131165375;
        public static final int id =2131165376 ;
        public static final int left_space =2131165377 ;
        public static final int manager_id=2131165396;
        public static final int manager_name=2131165397;
        public static final int save_path=2131165398;
        public static final int software_version_name=2131165399;
        public static final int total_space=2131165401;
        public static final int unique_id=2131165402;
        public static final int use_rate=2131165403;
    }
    public static final class style {
        public static final int cb_setting=2131296628;
        public static final int debug_netdelay_view_text =2131296629 ;
        public static final int debug_systeminfo_view_text=2131296630;
        public static final int debug_view_text =2131296631 ;
        public static final int debug_view_text_error =2131296632 ;
        public static final int iv_setting_icon=2131296635;
        public static final int layout_setting_item_center=2131296636;
        public static final int tv_setting_content=2131296642;
        public static final int tv_setting_title=2131296643;
    }
}

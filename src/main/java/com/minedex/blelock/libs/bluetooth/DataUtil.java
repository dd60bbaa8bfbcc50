/*
 * Parses reply frames from the lock. Each method first checks that byte 3 holds the command code
 * it expects. Most then read the result byte at index 5, where zero means success, and payload
 * bytes from index 6 on. The result either goes into a caller-supplied array with a true/false
 * return, or comes back as a BusinessConstants value. The methods keep no state and can be called
 * in any order on the same frame.
 */
package com.minedex.blelock.libs.bluetooth;

import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.utils.ByteUtil;
import com.minedex.debug.LogUtil;

public final class DataUtil {
    private static final String TAG = "cwf";

	//获得设备SN
	public static boolean getDevSN(byte[] data,byte[] dev_sn){
		// On a matching command the serial is copied from payload bytes 6 to 9 into dev_sn, which
		// must hold at least four bytes. The result byte is not checked, so any reply to the
		// serial query counts as found.
		if(data[3]==BLELockController.APP_CMD_INQUIRY_DEVICE_SN){
			dev_sn[0]=data[6];
			dev_sn[1]=data[7];
			dev_sn[2]=data[8];
			dev_sn[3]=data[9];
			LogUtil.d(TAG, "---DataUtil---SN:"+ByteUtil.byteArrToHexString(dev_sn," "));
			return true;
		}
		return false;
	}
	//获得设备PID，SWV,HWV
	public static boolean getVersion(byte[] data,byte[] ver){
		// Byte 5 is read before the length test, so a frame shorter than six bytes throws
		// ArrayIndexOutOfBoundsException instead of returning false.
		int ret=data[5];
		// Besides the command and a zero result, the frame must be exactly 11 bytes. The four
		// payload bytes land in ver in the order the log line labels them.
		if(data[3]==BLELockController.APP_CMD_DEVICE_VERSION_INFO&&ret==0&&data.length==11){//success
			ver[0]=data[6];
			ver[1]=data[7];
			ver[2]=data[8];
			ver[3]=data[9];
			LogUtil.d(TAG, "---DataUtil---VER:PID "+ver[0]+" ALGV "+ver[1]+" SWV "+ver[2]+" HWV "+ver[3]+" ");
			return true;
		}
		return false;
	}
	//获得设备解锁保持时间
	public static int getTime(byte[] data){
		int ret = data[5];
		int time=BusinessConstants.INVALID_UNLOCK_TIME;
		// Only 7- or 8-byte frames are accepted. The seconds come from the signed byte at index 6,
		// so the value lies between -128 and 127. Any mismatch leaves INVALID_UNLOCK_TIME, which
		// Device.getUnlockTimeStr shows as unknown.
		if((data.length==7||data.length==8)&&data[3]==BLELockController.APP_CMD_INQUIRY_TIME&&ret==0){//success
			time=data[6];
			LogUtil.d(TAG, "---DataUtil---unlockTime="+time);
		}
		return time;
	}

	//检测用户信息是否正确
	public static int getUserRole(byte[] data){
		int ret = data[5];
		if(data[3]==BLELockController.APP_CMD_INQUIRY_IDENTITY&&ret==0){//success
			byte role=data[6];
			LogUtil.d(TAG, "DataUtil---getUserRole="+role);
			// Role bytes 1, 2, 3 and 0 each map to a constant. Any other role value falls through
			// to ROLE_UNKNOWN, the same as a wrong command or a non-zero result.
			if(role==0x01)//管理员
				return BusinessConstants.ROLE_SUPER;
			else if(role==0x02)//普通用户
				return BusinessConstants.ROLE_NORMAL;
			else if(role==0x03)//访问客人
				return BusinessConstants.ROLE_NEW_USER;
			else if(role==0x00)//无此用户
				return BusinessConstants.ROLE_NEW_DEVICE;
		}
		return BusinessConstants.ROLE_UNKNOWN;
	}

	//检测用户是否绑定成功
	public static int checkBindResult(byte[] data){
		int ret;
		// Any non-zero result becomes RESULT_WRONG_PASSWORD whatever its value, while a reply to
		// some other command gives RESULT_UNKNOWN, so callers can pass every incoming frame here
		// and skip the unrelated ones.
		if(data[3]==BLELockController.APP_CMD_USER_BIND_DEV){
			ret=data[5];
			LogUtil.d(TAG, "DataUtil---checkBindResult="+ret);
			if(ret==0)
				return BusinessConstants.RESULT_SUCCEED;
			else
				return BusinessConstants.RESULT_WRONG_PASSWORD;
		}
		return BusinessConstants.RESULT_UNKNOWN;
	}
	//检测用户是否解绑成功
	public static int checkUnbindResult(byte[] data){
		int ret;
		// This and the check methods below apply the same three-way mapping, each to its own
		// command code.
		if(data[3]==BLELockController.APP_CMD_USER_UNBIND_DEV){
			ret=data[5];
			LogUtil.d(TAG, "DataUtil---checkBindResult="+ret);
			if(ret==0)
				return BusinessConstants.RESULT_SUCCEED;
			else
				return BusinessConstants.RESULT_WRONG_PASSWORD;
		}
		return BusinessConstants.RESULT_UNKNOWN;
	}
	//检测用户是否解锁成功
	public static int checkUnlockResult(byte[] data){
		int ret;
		if(data[3]==BLELockController.APP_CMD_OPEN){
			ret=data[5];
			LogUtil.d(TAG, "DataUtil---checkUnlockResult="+ret);
			if(ret==0)
				return BusinessConstants.RESULT_SUCCEED;
			else
				return BusinessConstants.RESULT_WRONG_PASSWORD;
		}
		return BusinessConstants.RESULT_UNKNOWN;
	}
	//检测用户是否恢复出厂设置成功
	public static int checkResetResult(byte[] data){
		int ret;
		if(data[3]==BLELockController.APP_CMD_SYSTEM_RESTORY){
			ret=data[5];
			LogUtil.d(TAG, "DataUtil---checkResetResult="+ret);
			if(ret==0)
				return BusinessConstants.RESULT_SUCCEED;
			else
				return BusinessConstants.RESULT_WRONG_PASSWORD;
		}
		return BusinessConstants.RESULT_UNKNOWN;
	}

	//检测用户是否恢复重启设备成功
	public static int checkRebootResult(byte[] data){
		int ret;
		if(data[3]==BLELockController.APP_CMD_SYSTEM_REBOOT){
			ret=data[5];
			LogUtil.d(TAG, "DataUtil---checkRebootResult="+ret);
			if(ret==0)
				return BusinessConstants.RESULT_SUCCEED;
			else
				return BusinessConstants.RESULT_WRONG_PASSWORD;
		}
		return BusinessConstants.RESULT_UNKNOWN;
	}
    //检测用户是否设置设备时间成功
    public static int checkSetTimeResult(byte[] data) {
        int ret;
        if (data[3] == BLELockController.APP_CMD_SET_TIME) {
            ret = data[5];
            LogUtil.d(TAG, "DataUtil---checkSetTimeResult=" + ret);
            if (ret == 0)
                return BusinessConstants.RESULT_SUCCEED;
            else
                return BusinessConstants.RESULT_WRONG_PASSWORD;
        }
        return BusinessConstants.RESULT_UNKNOWN;
    }
}

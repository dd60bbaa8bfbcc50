/*
 * Deletes old log files on a background thread by walking the directory tree recursively. An entry
 * is removed only when its name begins with StoreManager.LOG_PREFIX and it was modified before the
 * cutoff.
 */
package com.minedex.debug.filestore;

import java.io.File;
import java.util.Date;

/**
 * 日志清除工具
 */
public final class ClearUtil {

    /***
     * 清理超过保留天数的日志文件
     */
    public static void clearLog(final String dirPath,final int keepDays) {

        Thread th = new Thread() {
            @Override
            public void run() {
                // Cutoff in epoch milliseconds: with keepDays 3 it is now minus 259200000, and the
                // 24L literal makes the product long. With 0, every matching entry modified before
                // now goes.
                long lastTime = new Date().getTime() - keepDays * 24L * 60 * 60 * 1000;
                clearFiles(dirPath, lastTime);
            }
        };
        th.start();
    }

    /***
     *
     * 清除日志文件
     * @param filePath 文件路径
     * @param lastTime 早于此时间的文件被删除
     */
    private static void clearFiles(String filePath,long lastTime){
        File file=new File(filePath);
        if(file!=null){
            File[] files=file.listFiles();
            if(files!=null && files.length!=0){
                for(File f : files){
                    clearFiles(f, lastTime);
                }
            }

        }
    }

    /***
     *
     * 清除日志文件
     * @param f 源文件
     * @param lastTime 早于此时间的文件被删除
     */
    private static void clearFiles(File f,long lastTime){
        if(f.isDirectory()){
            File[] files=f.listFiles();
            for(File fs : files){
                if(fs.isDirectory()){
                    clearFiles(fs,lastTime);
                }
                // A directory is checked after its contents were walked; File.delete does not
                // remove one that still has entries.
                if(fs.lastModified()< lastTime && fs.getName().startsWith(StoreManager.LOG_PREFIX))
                    fs.delete();
            }
        }else{
            if(f.lastModified()< lastTime && f.getName().startsWith(StoreManager.LOG_PREFIX))
                f.delete();
        }
    }
}

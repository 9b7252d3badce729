/*
 * Moves coupon images between the unused and used folders under Constants.cacheDir, and deletes
 * them. The constructor creates both folders, so Copy can rename into them without making
 * directories. Both public methods always return 1, so callers must check the file system to learn
 * the outcome.
 */
package com.ixroria.chebangtong.photostore;

import com.ixroria.chebangtong.client.util.Constants;

import java.io.File;

/**
 * 文件处理
 */
public class FilesAction {

    /**
     * 构造函数
     */
    public FilesAction() {
        // Creating an instance makes sure both image directories exist under Constants.cacheDir.
        isExistsFilePath();
    }

    /**
     * 文件处理
     * 
     * @param mPath 文件路径
     * @param type 类型
     * @return
     */
    public int Copy(String mPath, int type) {
        int errCode = 1;
        
        File movefile = null;
        File file = new File(mPath);
        if (type == 0) {
            // replaceAll treats the first argument as a regular expression and the second as a
            // replacement string. Type 0 moves a file from imageshome to imageshomesy, and type 1
            // moves it back.
            String movepath = mPath.replaceAll(Constant.imageshome, Constant.imageshomesy);
            // Example: cacheDir/couponimages/a.jpg becomes cacheDir/couponimagessy/a.jpg.
            movefile = new File(movepath);
        } else if (type == 1) {
            // Here the longer name "/couponimagessy" is matched, so .../couponimagessy/a.jpg turns
            // back into .../couponimages/a.jpg.
            String movepath = mPath.replaceAll(Constant.imageshomesy, Constant.imageshome);
            movefile = new File(movepath);
        }
        
        if (file.exists()) {
            // type must be 0 or 1, otherwise movefile is null here.
            file.renameTo(movefile);
        }
        
        // This is 1 whether or not the rename happened.
        return errCode;
    } 
    
    /**
     * 删除文件
     * 
     * @param mPath 文件路径
     * @return
     */
    public int Del(String mPath) {
        // Returns 1 whether or not the file existed or was deleted.
        int errCode = 1;
        File file = new File(mPath);
        if (file.exists()) {
            file.delete();
        }
        return errCode;
    } 

    /**
     * 文件夹不存时，自动创建
     */
    private void isExistsFilePath() {

        File file1 = new File(Constants.cacheDir + Constant.imageshome);
        File file2 = new File(Constants.cacheDir + Constant.imageshomesy);

        if (!file1.exists()) {
            // mkdirs also creates any missing parent directories.
            file1.mkdirs();
        }

        if (!file2.exists()) {
            file2.mkdirs();
        }

    }
}

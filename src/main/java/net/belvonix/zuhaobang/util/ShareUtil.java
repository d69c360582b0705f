/*
 * Shares images and text through the Android chooser. Image shares first place the bytes in a
 * share_temp folder under the app's external pictures directory, as the fixed name share.png. The
 * bytes come either from decoded Base64 or from a URL downloaded through CloudApi. The file is
 * then wrapped in a FileProvider URI for an ACTION_SEND intent, and each new share overwrites the
 * previous file. The two image entry points show a toast and return false when an exception
 * escapes.
 */
package net.belvonix.zuhaobang.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ActivityUtils;

import app.api.CloudApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.belvonix.zuhaobang.MainApplication;

public abstract class ShareUtil {
    /**
     * 把字节数组保存为一个文件
     * @param bytes 字节数组
     * @return File 文件
     */
    public static File saveBytesToFile(Context context, byte[] bytes, String saveName){
        // Stays null unless writing and flushing succeed, so callers get null on any failure.
        File ret = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            // 获取分享临时目录
            File rootDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_temp");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            file = new File(rootDir, saveName);
            // Only marks the file for deletion when the VM exits; it remains on disk until then.
            file.deleteOnExit();
            // If the file already exists this returns false, and the stream below truncates it
            // instead.
            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(bytes);

            fos.flush();
            ret = file;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }
        return ret;
    }

    /**
     * 分享base64格式图片
     */
    public static boolean shareBase64Image(Context context, String base64Image) {
        try {
            // 从Base64字符串中提取图片数据
            String base64Data;
            // Strips a data-URI header such as "data:image/png;base64," by keeping only what
            // follows the first comma.
            if (base64Image.contains(",")) {
                base64Data = base64Image.substring(base64Image.indexOf(",") + 1);
            } else {
                base64Data = base64Image;
            }
            // 将其转换为字节流
            byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
            File saveFile = saveBytesToFile(context, imageBytes, "share.png");
            return shareImageFile(ActivityUtils.getTopActivity(), saveFile);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when an exception escapes above; a false from shareImageFile returns before
        // this.
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 分享图片url
     */
    public static boolean shareImageUrl(Context context, String imageUrl) {
        try {
            // 获取分享临时目录
            File rootDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_temp");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            File saveFile = CloudApi.getInstance().downloadImage(imageUrl,rootDir+"/share.png");
            return shareImageFile(ActivityUtils.getTopActivity(), saveFile);
        }catch (Exception e){
            e.printStackTrace();
        }
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 分享文件图片
     */
    public static boolean shareImageFile(Context context,File saveFile){
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared in the manifest, or this call throws.
        Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", saveFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // Lets the receiving app read the content URI without storage permissions of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到可用的分享应用", Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /**
     * 分享文本
     */
    public static boolean shareText(Context context,String text){
        //创建意图
        Intent intent = new Intent();
        //设置Action
        intent.setAction(Intent.ACTION_SEND);
        //设置分享的数据
        intent.putExtra(Intent.EXTRA_TEXT, text);
        //设置type
        intent.setType("text/plain");
        //设置分享列表的标题，并且每次都显示分享列表
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Checks that some app handles plain-text sends before launching the chooser from the top
        // activity.
        if (intent.resolveActivity(MainApplication.appContext.getPackageManager()) != null) {
            Activity currentActivity = ActivityUtils.getTopActivity();
            currentActivity.startActivity(chooser);
            return true;
        }
        return false;

    }

}

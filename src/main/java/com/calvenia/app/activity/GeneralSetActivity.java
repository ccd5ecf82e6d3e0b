/*
 * Settings screen that shows the image-cache size in megabytes, lets the user clear that cache,
 * change the password or log out. onCreate measures the cache directory with getDirSize and
 * formats it with Tools. The cache row clears ImageLoader's disk and memory caches and then
 * measures again, so the label shows what is left.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class GeneralSetActivity extends Activity {
    private Activity mActivity;
    @ViewInject(R.id.rl_cache)
    private RelativeLayout rl_cache;
    @ViewInject(R.id.tv_cache)
    private TextView tv_cache;
    @ViewInject(R.id.tv_pass)
    private TextView tv_pass;
    @ViewInject(R.id.btn_logout)
    private Button btn_logout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_general_set);
        ViewUtils.inject(this);
        // StorageUtils resolves the cache directory that ImageLoader uses for this context.
        File cacheDir = StorageUtils.getCacheDirectory(mActivity);
        double size = getDirSize(cacheDir);
        tv_cache.setText(Tools.getTwoFloatFormat(size)+"MB");
        initEvents();
    }
    private void initEvents(){
        rl_cache .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the disk and the memory caches are cleared before the directory is measured
                // again.
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
                File cacheDir = StorageUtils.getCacheDirectory(mActivity);
                double size =getDirSize(cacheDir);
                tv_cache.setText(Tools.getTwoFloatFormat(size)+"MB");
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out happens only after the user confirms the dialog, and cancelling does
                // nothing.
                Tools.showConfirmDialog(mActivity, "确定要退出么？", new ConfirmResultCallback() {
                    @Override
                    public void confirmCallback() {
                        // The login screen is started before the stored user data is cleared and
                        // this screen finishes.
                        Tools.gotoActivity(mActivity, LoginActivity.class);
                        User.getInstance(mActivity).clearDate();
                        finish();
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });

            }
        });
        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.gotoActivity(mActivity, UpdatePassActivity.class);
            }
        });
    }
    /**
     * Recursively sums file sizes in megabytes, dividing bytes by 1024 twice. For example, a
     * 3,145,728-byte file counts as 3.0. A directory returns the sum over its children.
     */
    public static double getDirSize(File file) {
        //判断文件是否存在
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                double size = 0;
                for (File f : children)
                    size += getDirSize(f);
                return size;
            } else {//如果是文件则直接返回其大小,以“兆”为单位
                double size = (double) file.length() / 1024 / 1024;
                return size;
            }
        } else {
            // A missing path prints a message and counts as 0.0.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0.0;
        }
    }
    public void back(View view) {
        finish();
    }
}

package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IUniMP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Stand-in for the uni-app engine (a host program that no registry serves). It unpacks a mini
 * program's wgt package (a zip) into its own folder and starts the mini program's screen with the
 * app id, the page and the arguments. It runs no mini program.
 */
public class DCUniMPSDK {
    public static final int RELEASE_OK = 1;
    public static final int RELEASE_FAILED = -1;
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_REDIRECT_PATH = "redirectPath";
    public static final String EXTRA_ARGUMENTS = "arguments";

    private static final DCUniMPSDK instance = new DCUniMPSDK();
    private Context context;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        callback.onInitFinished(true);
    }

    /**
     * The folder of the unpacked mini programs, ending with a separator.
     */
    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "unimp").getPath() + File.separator;
    }

    public boolean isExistsApp(String appId) {
        return new File(getAppBasePath(context) + appId).isDirectory();
    }

    /**
     * Unpacks the wgt at wgtPath into the app's folder; the callback gets RELEASE_OK, or
     * RELEASE_FAILED with the reason.
     */
    public void releaseWgtToRunPathFromePath(String appId, String wgtPath, ICallBack callBack) {
        File appDir = new File(getAppBasePath(context) + appId);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(wgtPath))) {
            ZipEntry entry;
            boolean empty = true;
            while ((entry = zip.getNextEntry()) != null) {
                empty = false;
                File target = new File(appDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (empty) {
                throw new IOException("not a wgt package: " + wgtPath);
            }
            callBack.onCallBack(RELEASE_OK, null);
        } catch (IOException e) {
            callBack.onCallBack(RELEASE_FAILED, e.getMessage());
        }
    }

    public IUniMP openUniMP(Context context, String appId, Class<?> splashClass, String redirectPath,
                            JSONObject arguments) {
        Intent intent = new Intent(context, DCUniMPActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_REDIRECT_PATH, redirectPath);
        intent.putExtra(EXTRA_ARGUMENTS, arguments.toString());
        context.startActivity(intent);
        // This handle does nothing, unlike the engine's, which can close, show or hide the mini
        // program.
        return new IUniMP() {
        };
    }
}

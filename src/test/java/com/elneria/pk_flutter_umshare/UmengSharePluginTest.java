/*
 * Plays the Dart side of the share plugin's channel and stands in for the apps the plugin talks
 * to. Target apps are installed in Robolectric's package manager. Each share or sign-in starts
 * that app for a result, and answer() hands the app's result back to MainActivity, which is what
 * finally answers the pending Reply. WeChat answers instead through its callback screen, built by
 * openWeChatScreen. Each test sets up the permissions, SDK level and installed packages its path
 * needs before it calls. The last tests reach the platform mapping, PermissionHelper and
 * CommonUtils directly.
 */
package com.elneria.pk_flutter_umshare;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import com.elneria.pk_flutter_umshare.utils.CommonUtils;
import com.elneria.pk_flutter_umshare.utils.PermissionHelper;
import com.elneria.skipping.AppTestBase;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UmengSharePluginTest extends AppTestBase {
    private static final String UM = "com.elneria.umshare";
    /**
     * Both storage permissions, in the order the plugin requests them and the assertions print
     * them.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /**
     * Registers only a package name. That is enough for the plugin to treat the app as installed
     * in these tests.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * Builds shareWeb arguments. platformType is a string code that maps to a platform, as
     * platformCodesMapToTheirPlatforms shows.
     */
    private static Map<String, Object> web(String platformType, String url) {
        Map<String, Object> web = new HashMap<>();
        web.put("platformType", platformType);
        web.put("urlString", url);
        web.put("title", "Title");
        web.put("descr", "Description");
        return web;
    }

    /** The app started last for a result answers. */
    private Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked;
        do {
            // Starts recorded with a negative request code are skipped, so the loop stops at the
            // first app that was started for a result.
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (asked.requestCode < 0);
        // Delivers the result to MainActivity as if the started app had finished. This is what
        // makes the plugin answer.
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
        return asked.intent;
    }

    @Test
    public void initAndPreInitSetUpUmengAndOpenLogSetsItsLog() {
        // An empty app key gets no answer and does not initialise the SDK.
        assertFalse(call(UM, "init", "").answered);
        assertFalse(UMConfigure.getInitStatus());
        // preInit stores the key but leaves the SDK uninitialised. Only init with the same key
        // turns the status on.
        call(UM, "preInit", "5f2440782cd4bee2ae4aabd3");
        assertEquals("5f2440782cd4bee2ae4aabd3", UMConfigure.sAppkey);
        assertFalse(UMConfigure.getInitStatus());
        call(UM, "init", "5f2440782cd4bee2ae4aabd3");
        assertTrue(UMConfigure.getInitStatus());
        // openLog answers and sets the SDK's debug log flag to the boolean passed.
        assertTrue(call(UM, "openLog", true).answered);
        assertTrue(UMConfigure.isDebugLog());
        call(UM, "openLog", false);
        assertFalse(UMConfigure.isDebugLog());
    }

    @Test
    public void belowAndroid13AShareWaitsForTheStoragePermissionsAndIsRefusedOrReplayed() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to S_V2, below Android 13, so the plugin takes its storage-permission
        // path. The finally block puts the real value back, so later tests in the same JVM see the
        // normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            sharesWaitForTheStoragePermissions();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void sharesWaitForTheStoragePermissions() {
        // No permission is granted yet, so the plugin holds the share and requests the permissions
        // instead of starting an app.
        Reply reply = call(UM, "shareWeb", web("4", "https://example.com/page"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1010, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // The permission request is recorded as an activity started for a result. Answering it
        // with names and result codes, both denied here, is how the refusal reaches the plugin.
        answer(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{denied, denied}));
        // A denial opens the plugin's explanation dialog, and its tv_no text must mention the
        // permission.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_no)).getText().toString().contains("权限"));
        // Earlier starts, including the permission request, are cleared, so the next started
        // activity read below is the one the OK button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // OK opens this app's own details page in system settings, with the test app's package in
        // the URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.elneria.skipping", settings.getDataString());
        // Cancel closes the dialog, and the held share is answered with the refusal text.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("权限被拒绝", reply.value);

        // QQ is installed and storage granted before the permission answer arrives, so the held
        // share is replayed. The first answer settles the permission request; the second is QQ's
        // own result.
        install("com.tencent.mobileqq");
        Reply replayed = call(UM, "shareWeb", web("4", "https://example.com/page"));
        grantStorage();
        int granted = PackageManager.PERMISSION_GRANTED;
        answer(Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted, granted}));
        // The replayed share started QQ, and QQ's success answers platform code 4.
        assertEquals("com.tencent.mobileqq", answer(Activity.RESULT_OK, new Intent()).getPackage());
        assertEquals("4", replayed.value);
    }

    @Test
    public void aWebPageGoesToTheInstalledAppWhoseSuccessAnswersThePlatformCode() {
        install("com.tencent.mobileqq");
        // Code 4 goes to QQ. The reply waits until QQ returns its result.
        Reply reply = call(UM, "shareWeb", web("4", "https://example.com/page"));
        assertFalse(reply.answered);
        Intent shared = answer(Activity.RESULT_OK, new Intent());
        assertEquals("com.tencent.mobileqq", shared.getPackage());
        // The page URL is sent as the text extra and the title as the subject.
        assertEquals("https://example.com/page", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // Success answers the platform code string that was sent, not a fixed value.
        assertEquals("4", reply.value);
    }

    @Test
    public void anImageShareAnswersTheAppsErrorMessageOrTheCancel() {
        grantStorage();
        install("com.sina.weibo");
        Map<String, Object> image = new HashMap<>();
        // Code 0 maps to SINA, which is why Weibo is installed for it.
        image.put("platformType", "0");
        image.put("image", "https://example.com/photo.png");
        image.put("descr", "My photo");
        Reply failed = call(UM, "shareImage", image);
        // A RESULT_OK that carries an error extra is still a failure, and the reply is that
        // extra's text.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "rejected"));
        assertEquals("rejected", failed.value);
        Reply cancelled = call(UM, "shareImage", image);
        // A cancelled result answers the plugin's cancel text.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", cancelled.value);
    }

    @Test
    public void aShareOrSignInWithAnAppNotInstalledShowsAToastAndAnswersItAndAnEmptyUrlDoesNothing() {
        grantStorage();
        // Code 1 is WeChat, which is not installed yet. The share fails at once with a toast, and
        // the reply is the same text.
        Reply reply = call(UM, "shareWeb", web("1", "https://example.com/page"));
        assertEquals("未安装应用", ShadowToast.getTextOfLatestToast());
        assertEquals("未安装应用", reply.value);
        // Sign-in wraps the same text in a map under errorMessage instead of answering it bare.
        assertEquals("未安装应用", ((Map<?, ?>) call(UM, "getUserInfo", "4").value).get("errorMessage"));
        install("com.tencent.mm");
        // With an empty URL and WeChat installed, the plugin neither answers nor starts WeChat, so
        // the Dart call stays pending.
        Reply empty = call(UM, "shareWeb", web("1", ""));
        assertFalse(empty.answered);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWeChatShareIsAnsweredThroughTheCallbackScreen() {
        grantStorage();
        install("com.tencent.mm");
        Reply reply = call(UM, "shareWeb", web("2", "https://example.com/page"));
        // The share goes out to WeChat's package. Its answer does not come back through answer()
        // but through the callback screen.
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // Error code 0 is success. The callback screen passes the response to the plugin, which
        // answers the code sent, 2.
        resp.errCode = 0;
        openWeChatScreen(resp);
        assertEquals("2", reply.value);
    }

    @Test
    public void signInReadsTheProfileAndSignOutForgetsIt() {
        install("com.tencent.mobileqq");
        Reply reply = call(UM, "getUserInfo", "4");
        // QQ's result extras become the profile map under new keys. For example, unionid becomes
        // thirdPartUnionId and access_token becomes accessToken.
        answer(Activity.RESULT_OK, new Intent().putExtra("openid", "qq-7").putExtra("unionid", "union-7")
                .putExtra("access_token", "token-7").putExtra("name", "Ann").putExtra("iconurl", "https://example.com/a.png"));
        Map<?, ?> value = (Map<?, ?>) reply.value;
        Map<?, ?> result = (Map<?, ?>) value.get("result");
        // On success, errorMessage is an empty string, not a missing key.
        assertEquals("", value.get("errorMessage"));
        assertEquals("union-7", result.get("thirdPartUnionId"));
        assertEquals("token-7", result.get("accessToken"));
        assertEquals("Ann", result.get("thirdPartyName"));
        assertEquals("https://example.com/a.png", result.get("iconurl"));
        assertEquals("4", result.get("type"));
        // For QQ, openid is not given out as thirdPartyUid. Only the WeChat sign-in below fills
        // that key.
        assertFalse(result.containsKey("thirdPartyUid"));

        // Sign-out answers a map whose result is empty. For code 9, which maps to no platform,
        // nothing is answered.
        assertEquals(Collections.singletonMap("result", Collections.emptyMap()), call(UM, "cancelAuth", "4").value);
        assertFalse(call(UM, "cancelAuth", "9").answered);

        // A cancel and an error extra are both reported in errorMessage, the same way as the share
        // failures.
        Reply cancelled = call(UM, "getUserInfo", "4");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", ((Map<?, ?>) cancelled.value).get("errorMessage"));
        Reply failed = call(UM, "getUserInfo", "4");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("denied", ((Map<?, ?>) failed.value).get("errorMessage"));
    }

    @Test
    public void aWeChatSignInGivesTheOpenIdAndAnEmptyAnswerFails() {
        install("com.tencent.mm");
        Reply reply = call(UM, "getUserInfo", "1");
        // The WeChat sign-in response carries the open id, which comes back as thirdPartyUid.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.openId = "wx-openid-1";
        resp.code = "code-1";
        openWeChatScreen(resp);
        assertEquals("wx-openid-1", ((Map<?, ?>) ((Map<?, ?>) reply.value).get("result")).get("thirdPartyUid"));

        install("com.sina.weibo");
        Reply empty = call(UM, "getUserInfo", "0");
        // Weibo answers OK with no data. The sign-in fails with the failure text, and result
        // becomes an empty string instead of a map.
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("获取失败", ((Map<?, ?>) empty.value).get("errorMessage"));
        assertEquals("", ((Map<?, ?>) empty.value).get("result"));
    }

    @Test
    public void platformCodesMapToTheirPlatforms() throws Exception {
        // toSharePlatform is private, so it is reached through reflection, on a plugin never
        // attached to an engine.
        Method toSharePlatform = UmengSharePlugin.class.getDeclaredMethod("toSharePlatform", String.class);
        toSharePlatform.setAccessible(true);
        UmengSharePlugin plugin = new UmengSharePlugin();
        // Codes are array positions: 0 SINA, 1 WEIXIN, 2 WEIXIN_CIRCLE, 3 WEIXIN_FAVORITE, 4 QQ, 5
        // QZONE. The code 6, one past the end, and null both map to null.
        SHARE_MEDIA[] expected = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], toSharePlatform.invoke(plugin, String.valueOf(i)));
        }
        assertNull(toSharePlatform.invoke(plugin, "6"));
        assertNull(toSharePlatform.invoke(plugin, (Object) null));
    }

    @Test
    public void permissionChecksChooseTheirCallback() {
        final StringBuilder chosen = new StringBuilder();
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            public void onGranted() { chosen.append("granted;"); }
            public void onShowRationale(String... permissions) { chosen.append("rationale").append(Arrays.toString(permissions)).append(';'); }
            public void onDeniedPermanently(String... permissions) { chosen.append("denied").append(Arrays.toString(permissions)).append(';'); }
        };
        String read = "[" + READ_EXTERNAL_STORAGE + "]";
        String both = "[" + READ_EXTERNAL_STORAGE + ", " + WRITE_EXTERNAL_STORAGE + "]";
        // Nothing is granted and no rationale flag is set, so checkPermissions reports both
        // permissions as permanently denied.
        PermissionHelper.checkPermissions(activity, STORAGE, callback);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // One flag, on WRITE, is enough for checkPermissions to ask for a rationale, and it still
        // lists both ungranted permissions.
        PermissionHelper.checkPermissions(activity, STORAGE, callback);
        // With only WRITE flagged, checkPermissionsWithRationale still reports a permanent denial.
        // Once READ is flagged as well, it asks for a rationale instead.
        PermissionHelper.checkPermissionsWithRationale(activity, STORAGE, callback);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        PermissionHelper.checkPermissionsWithRationale(activity, STORAGE, callback);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With WRITE granted, only READ is listed, and both checks ask for a rationale for it.
        PermissionHelper.checkPermissions(activity, STORAGE, callback);
        PermissionHelper.checkPermissionsWithRationale(activity, STORAGE, callback);
        grantStorage();
        // Once both permissions are granted, each check calls onGranted, which carries no list.
        PermissionHelper.checkPermissions(activity, STORAGE, callback);
        PermissionHelper.checkPermissionsWithRationale(activity, STORAGE, callback);
        // The expected string is the callback log in call order: eight entries for the eight
        // checks above.
        assertEquals("denied" + both + ";rationale" + both + ";denied" + both + ";rationale" + both + ";rationale" + read
                + ";rationale" + read + ";granted;granted;", chosen.toString());
    }

    @Test
    public void commonUtilsReadTheMapValuesThePluginReads() {
        Map<String, Object> map = new HashMap<>();
        // An Integer value comes back as its string form. A key holding null and a missing key
        // both give null.
        map.put("platformType", 4);
        map.put("title", "Title");
        map.put("image", null);
        assertEquals("4", CommonUtils.getString(map, "platformType"));
        assertEquals("Title", CommonUtils.getString(map, "title"));
        assertNull(CommonUtils.getString(map, "image"));
        assertNull(CommonUtils.getString(map, "descr"));
    }
}

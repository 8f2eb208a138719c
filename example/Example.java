/*
 * Drives the app's plugins from a script instead of a Dart side. run reads the calls file,
 * replaces placeholders with temp paths and storage URLs, and hands each line to step. step plays
 * either Dart (method calls, event listens) or the host and the user (taps, activity results,
 * permission answers, API level, packages, WeChat callbacks, file reads). After every line, report
 * idles the main looper and prints only what changed since the last report. It also keeps the
 * latest for-result start and permission request, so answer and permissions lines only work after
 * a line that caused one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elneria.pk_flutter_ui.dialog.utils.DialogConfig;
import com.elneria.skipping.AppTestBase;
import com.elneria.skipping.wxapi.WXEntryActivity;
import com.elneria.standin.StorageStandIn;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.yalantis.ucrop.UCrop;

import io.dcloud.common.DHInterface.FeatureMessageDispatcher;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: starts MainActivity as the app starts, then plays the Dart side and the host from
 * the calls file (-Dcalls=...) and prints what comes back. See README.md for the line format.
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends AppTestBase {
    private Application app;
    /**
     * The DartExecutor of MainActivity's engine; every call and listen line goes through it as if
     * Dart had sent it.
     */
    private BinaryMessenger dart;
    /**
     * Keys are replaced in every script line before it is split. No key contains another (${files}
     * is not inside ${appfiles}, because of the ${ prefix), so the HashMap's order does not
     * matter.
     */
    private final Map<String, String> placeholders = new HashMap<>();
    /**
     * Last showing state printed for each dialog. A dialog not yet in the map counts as closed, so
     * on its first report it is printed only if it is showing.
     */
    private final Map<Dialog, Boolean> dialogsShowing = new HashMap<>();
    /**
     * Extra keys of the intent the platform builds for a permission request; report recognises
     * such intents by the names key, and permissions replies with both.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Latest activity started with a non-negative request code. report sets it and answer clears
     * it; a newer start replaces one that was never answered.
     */
    private ShadowActivity.IntentForResult lastForResult;
    /**
     * Pending permission request intent, set by report and consumed by permissions.
     */
    private Intent permissionRequest;
    /**
     * How many toasts and log items earlier reports have already seen, so each report prints only
     * newer ones.
     */
    private int toastCount;
    private int logCount;

    @Test
    public void run() throws Exception {
        // The script path comes from the calls system property, relative to the working directory,
        // with example/calls.txt when it is unset.
        List<String> lines = Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath());
        StorageStandIn storage = new StorageStandIn(Files.createTempDirectory("storage").toFile());
        StorageStandIn otherStorage = new StorageStandIn(Files.createTempDirectory("other-storage").toFile());
        // HTTP clients that honour these properties send their requests to the first storage's
        // port, so plugin uploads reach that storage.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(storage.getPort()));
        // Messages dispatched through FeatureMessageDispatcher are printed by class name only.
        FeatureMessageDispatcher.registerListener(new FeatureMessageDispatcher.MessageListener() {
            @Override
            public void onReceiver(Object message) {
                System.out.println("  handed to the uni-app engine: " + message.getClass().getName());
            }
        });

        app = RuntimeEnvironment.getApplication();
        dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("MainActivity started");
        placeholders.put("${storage}", storage.getBaseUrl());
        placeholders.put("${storage2}", otherStorage.getBaseUrl());
        placeholders.put("${files}", copyOfExampleFiles());
        placeholders.put("${appfiles}", activity.getFilesDir().getPath());
        placeholders.put("${appcache}", activity.getCacheDir().getPath());
        // This first report shows what MainActivity did on its own while starting.
        report();

        // SDK_INT is saved because android lines overwrite the static field; it is put back after
        // the last line.
        int sdk = Build.VERSION.SDK_INT;
        for (String line : lines) {
            // Only the raw line is checked for #, so a # after leading spaces is not treated as a
            // comment.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                line = line.replace(placeholder.getKey(), placeholder.getValue());
            }
            System.out.println("> " + line);
            // At most four words: the fourth keeps the rest of the line, spaces included, so call
            // ch m {"a": 1} gives words[3] = {"a": 1}.
            String[] words = line.trim().split("\\s+", 4);
            // A failing line is printed and the script goes on; report still runs, so whatever the
            // step did before failing is shown.
            try {
                step(words, line);
            } catch (Exception e) {
                System.out.println("  failed: " + e);
            }
            report();
        }
        storage.stop();
        otherStorage.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Dispatches on the first word. A line with too few words throws
     * ArrayIndexOutOfBoundsException, which run prints as failed.
     */
    private void step(String[] words, String line) throws Exception {
        switch (words[0]) {
            case "call":
                // With no fourth word the method is called with null arguments.
                callAndPrint(words[1], words[2], words.length > 3 ? decode(words[3]) : null);
                break;
            case "listen":
                listenAndPrint(words[1]);
                break;
            case "tap":
                tap(Integer.parseInt(words[1]));
                break;
            case "answer":
                // rest keeps everything after the result code, so the extras JSON may contain
                // spaces; with no extras an empty object is used.
                answer(Integer.parseInt(words[1]), words.length > 2 ? rest(line, 2) : "{}");
                break;
            case "permissions":
                // Any word other than grant denies.
                permissions("grant".equals(words[1]));
                break;
            case "android":
                // Changes SDK_INT by reflection for all later lines, until run restores it at the
                // end.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.parseInt(words[1]));
                System.out.println("  the device runs API level " + Build.VERSION.SDK_INT);
                break;
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = words[1];
                // Registers a package that has only a name in the shadow package manager, so
                // lookups for that name succeed.
                shadowOf(app.getPackageManager()).installPackage(info);
                System.out.println("  installed " + words[1]);
                break;
            case "wechat":
                wechat(new JSONObject(rest(line, 1)));
                break;
            case "read":
                read(words[1], words[2]);
                break;
            case "dismiss-all":
                DialogConfig.dismissAll();
                break;
            case "wait":
                // Seconds become milliseconds, e.g. wait 1.5 gives idle 1500 with a condition that
                // never holds.
                idle((long) (Double.parseDouble(words[1]) * 1000), () -> false);
                break;
            default:
                System.out.println("  unknown line");
        }
    }

    private void callAndPrint(String channel, final String method, Object arguments) {
        // A one-element array, because the anonymous Result can only capture effectively final
        // locals; it records whether any callback ran before send returned.
        final boolean[] answered = {false};
        dart.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answered[0] = true;
                System.out.println("  reply to " + method + ": success: " + encode(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answered[0] = true;
                System.out.println("  reply to " + method + ": error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answered[0] = true;
                System.out.println("  reply to " + method + ": notImplemented");
            }
        });
        // Only replies given during send count here. A later reply still prints from its callback,
        // after this no reply line.
        if (!answered[0]) {
            System.out.println("  no reply");
        }
    }

    private void listenAndPrint(final String channel) {
        boolean listening = dart.listen(channel, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("  event on " + channel + ": " + encode(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("  error event on " + channel + ": " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                System.out.println("  end of " + channel);
            }
        });
        // listen's boolean tells whether any handler took the channel.
        System.out.println(listening ? "  listening" : "  nothing handles " + channel);
    }

    /** The user taps a row of the open list dialog: the row-th view with the id "text". */
    private void tap(int row) {
        // Only the first showing dialog that has views with this id is used. row is zero-based,
        // and a row out of range throws, which run prints as failed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<View> rows = new ArrayList<>();
                // The whole window decor is searched, so rows are found however deeply the layout
                // nests them.
                collect(dialog.getWindow().getDecorView(), com.elneria.pk_flutter_ui.R.id.text, rows);
                if (!rows.isEmpty()) {
                    rows.get(row).performClick();
                    return;
                }
            }
        }
        System.out.println("  no list dialog is open");
    }

    /** The app last started for a result answers; uCrop's screen answers as uCrop builds it. */
    private void answer(int resultCode, String extras) throws Exception {
        if (lastForResult == null) {
            System.out.println("  nothing was started for a result");
            return;
        }
        Intent data = new Intent();
        JSONObject json = new JSONObject(extras);
        // Every extra is stored as a String, e.g. {"n": 3} puts "3", not an int.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putExtra(key, String.valueOf(json.get(key)));
        }
        Intent request = lastForResult.intent;
        // For a uCrop start, RESULT_OK copies the output URI from the request so the receiver
        // finds the file it asked for. For other codes an error key also becomes the Throwable
        // under EXTRA_ERROR; the plain string extra stays as well.
        if (request.getComponent() != null && request.getComponent().getClassName().startsWith("com.yalantis.ucrop")) {
            if (resultCode == Activity.RESULT_OK) {
                data.putExtra(UCrop.EXTRA_OUTPUT_URI, (Uri) request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
            } else if (json.has("error")) {
                data.putExtra(UCrop.EXTRA_ERROR, new Throwable(json.getString("error")));
            }
        }
        shadowOf(activity).receiveResult(request, resultCode, data);
        // Cleared so that the same start cannot be answered twice.
        lastForResult = null;
    }

    /** The user answers the pending permission request, which reaches the activity as Android hands it on. */
    private void permissions(boolean grant) {
        if (permissionRequest == null) {
            System.out.println("  no permission request");
            return;
        }
        String[] names = permissionRequest.getStringArrayExtra(PERMISSION_NAMES);
        // One result per requested name, all the same, e.g. two names and deny give {DENIED,
        // DENIED}.
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting on the shadow application too makes later permission checks agree with the
            // answer; a denial changes nothing there.
            shadowOf(app).grantPermissions(names);
        }
        System.out.println("  " + (grant ? "granted " : "denied ") + String.join(", ", names));
        Intent request = permissionRequest;
        // Cleared before delivery, so the request is answered only once.
        permissionRequest = null;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /**
     * WeChat opens the callback screen with a request or response that the WeChat SDK builds: type
     * names the class, the other keys its public fields (extInfo: the app extend object's).
     */
    private void wechat(JSONObject json) throws Exception {
        // type is Outer.Inner, e.g. SendAuth.Resp becomes the nested class SendAuth$Resp; a type
        // without a dot throws.
        String[] type = json.getString("type").split("\\.");
        Object message = null;
        // Both packages are tried in turn; a class found in modelbiz replaces one found in
        // modelmsg.
        for (String pkg : new String[]{"modelmsg", "modelbiz"}) {
            try {
                message = Class.forName("com.tencent.mm.opensdk." + pkg + "." + type[0] + "$" + type[1])
                        .getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // in the other package
            }
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if ("extInfo".equals(key)) {
                WXAppExtendObject extend = new WXAppExtendObject();
                extend.extInfo = json.getString(key);
                // extInfo is not a field of the message itself; it is wrapped in an app extend
                // object inside a WXMediaMessage that fills the message field.
                message.getClass().getField("message").set(message, new WXMediaMessage(extend));
            } else if (!"type".equals(key)) {
                Field field = message.getClass().getField(key);
                // int fields take getInt so JSON numbers fit; other fields get the JSON value
                // unchanged, e.g. a String.
                field.set(message, field.getType() == int.class ? json.getInt(key) : json.get(key));
            }
        }
        Activity screen = openWeChatScreen(message);
        System.out.println("  WeChat opened " + WXEntryActivity.class.getSimpleName()
                + (screen.isFinishing() ? ", which finished" : ""));
    }

    /** Another app reads a file of this app through a file provider's content URI. */
    private void read(String authority, String path) throws Exception {
        // getUriForFile maps the path through the provider's configured roots and throws
        // IllegalArgumentException for a file outside them.
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            System.out.println("  " + uri + " reads: " + new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }

    /** Prints what changed on screen: dialogs, toasts, started activities, and the plugins' logs. */
    private void report() {
        // Runs posted main-thread work first, so dialogs, toasts and starts caused by the last
        // step are visible.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Boolean was = dialogsShowing.get(dialog);
            // Prints only on a change, e.g. a dialog seen showing and now dismissed prints closed
            // once, then nothing until it shows again.
            if (dialog.isShowing() != Boolean.TRUE.equals(was)) {
                List<String> texts = new ArrayList<>();
                describe(dialog.getWindow().getDecorView(), texts);
                System.out.println("  dialog " + (dialog.isShowing() ? "shown: " : "closed: ") + texts);
            }
            dialogsShowing.put(dialog, dialog.isShowing());
        }
        // Only the latest toast's text is printed, even if several toasts appeared since the last
        // report.
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult started;
        // Drains every start recorded since the last report.
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // A start that carries the permission names extra is a permission request: it is kept
            // for permissions rather than printed as an activity.
            if (intent.hasExtra(PERMISSION_NAMES)) {
                permissionRequest = intent;
                System.out.println("  permission request: " + String.join(", ", intent.getStringArrayExtra(PERMISSION_NAMES)));
                continue;
            }
            System.out.println("  activity started" + (started.requestCode >= 0 ? " for result " + started.requestCode : "")
                    + ": action=" + intent.getAction() + " component=" + (intent.getComponent() == null ? null
                    : intent.getComponent().getClassName()) + " package=" + intent.getPackage()
                    + " data=" + intent.getData() + " extras=" + extras(intent.getExtras()));
            // Negative codes mark plain starts; only for-result starts become the one answer
            // replies to, and the last one wins.
            if (started.requestCode >= 0) {
                lastForResult = started;
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only items logged since the previous report whose tag starts with --- are printed; the
        // sublist relies on the log list only growing between reports.
        for (ShadowLog.LogItem item : logs.subList(logCount, logs.size())) {
            if (item.tag.startsWith("---")) {
                System.out.println("  log: " + item.msg.trim());
            }
        }
        logCount = logs.size();
    }

    /**
     * Depth first, in child order: a TextView with text adds it, a ProgressBar shows as (spinner),
     * and an empty TextView adds nothing.
     */
    private static void describe(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressBar) {
            texts.add("(spinner)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A matching view is added and its children are not searched.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * TreeMap sorts the keys so the printed order is stable, e.g. keys b and a print as {a=...,
     * b=...}; a null bundle prints {}.
     */
    private static String extras(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        Map<String, Object> map = new java.util.TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map.toString();
    }

    /**
     * Everything after the first words words of the trimmed line, inner spacing kept, e.g.
     * rest("answer -1 {"x": 1}", 2) is {"x": 1}; too few words throw.
     */
    private static String rest(String line, int words) {
        return line.trim().split("\\s+", words + 1)[words];
    }

    /** JSON as the standard codec gives it: Map, List, Integer, Double, String, Boolean, null. */
    private static Object decode(String json) throws Exception {
        return plain(new JSONTokener(json).nextValue());
    }

    /**
     * Turns JSONObject into HashMap, JSONArray into ArrayList and JSONObject.NULL into null,
     * recursively; other values pass through. For example {"a":[1,null]} becomes a map whose a is
     * the list [1, null].
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    private static String encode(Object value) {
        // wrap turns maps and lists into JSON and null into JSONObject.NULL, which prints as null.
        // A String is quoted, so "1" and 1 print differently.
        Object json = JSONObject.wrap(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    /**
     * Copies into a fresh temp directory so that steps which change files leave example/files as
     * it is. Only direct entries are copied, so a subdirectory arrives empty.
     */
    private static String copyOfExampleFiles() throws Exception {
        Path copy = Files.createTempDirectory("example-files");
        try (Stream<Path> files = Files.list(new File("example/files").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy.toString();
    }
}

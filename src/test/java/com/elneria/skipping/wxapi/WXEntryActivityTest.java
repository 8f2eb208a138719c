/*
 * Drives the WeChat callback screen, WXEntryActivity, with requests and responses built from
 * WeChat's SDK types, and checks where it sends them. They can go back to MainActivity with the
 * text in the WX_SHOW_MESSAGE extra and launcher miniProgram, or to listeners of the uni-app
 * message dispatcher. When ProcessMediator reports several processes, they go out as a local
 * broadcast instead. openWeChatScreen and weChatIntent come from AppTestBase, and every check of a
 * reopening consumes the started intents it reads.
 */
package com.elneria.skipping.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elneria.skipping.AppTestBase;
import com.elneria.skipping.MainActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.dcloud.ProcessMediator;
import io.dcloud.common.DHInterface.FeatureMessageDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTestBase {

    /**
     * The request WeChat sends when a user opens a message shared from the app: the text rides in
     * a WXAppExtendObject's extInfo, and transaction t1 is the suffix the broadcast test listens
     * for.
     */
    private static ShowMessageFromWX.Req messageFromWeChat(String extInfo) {
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = extInfo;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(extend);
        req.transaction = "t1";
        return req;
    }

    /**
     * A mini program's answer carries its text in extMsg; the tests use an empty extMsg as the
     * case that must start nothing.
     */
    private static WXLaunchMiniProgram.Resp miniProgramAnswer(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return resp;
    }

    /**
     * Pops started intents off the application's queue, skipping those aimed at WXEntryActivity
     * itself, and returns the first other one, or null once the queue is empty; what it reads is
     * gone for later calls.
     */
    private Intent nextReopening() {
        Intent intent;
        do {
            intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && WXEntryActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void aMessageFromWeChatReopensTheAppWithItsExtInfoAndReachesTheUniAppEngine() {
        final List<Object> dispatched = new ArrayList<>();
        FeatureMessageDispatcher.MessageListener listener = new FeatureMessageDispatcher.MessageListener() {
            public void onReceiver(Object message) { dispatched.add(message); }
        };
        // The dispatcher is reached statically, so the listener is added only around the screen's
        // creation and always removed in finally, keeping it out of other tests.
        FeatureMessageDispatcher.registerListener(listener);
        try {
            // The screen must finish itself once it has handed the message on.
            assertTrue(openWeChatScreen(messageFromWeChat("pages/detail?id=42")).isFinishing());
        } finally {
            FeatureMessageDispatcher.unregisterListener(listener);
        }
        Intent reopen = nextReopening();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("pages/detail?id=42", reopen.getStringExtra("WX_SHOW_MESSAGE"));
        assertEquals("miniProgram", reopen.getStringExtra("__launcher__"));
        // Only the first dispatched message is checked, and only for its type.
        assertTrue(dispatched.get(0) instanceof ShowMessageFromWX.Req);
    }

    @Test
    public void aMiniProgramsAnswerReopensTheAppAndAnEmptyOneStartsNothing() {
        openWeChatScreen(miniProgramAnswer("{\"orderId\":\"A-17\"}"));
        Intent reopen = nextReopening();
        assertEquals("{\"orderId\":\"A-17\"}", reopen.getStringExtra("WX_SHOW_MESSAGE"));
        assertEquals("miniProgram", reopen.getStringExtra("__launcher__"));
        // Drains the remaining started intents so the empty-answer check below starts from an
        // empty queue.
        while (nextReopening() != null) {
            // the screen hands the intent on twice, see onCreate
        }
        openWeChatScreen(miniProgramAnswer(""));
        assertNull(nextReopening());

        // A screen created with an empty answer must still act on a later one delivered through
        // newIntent.
        ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class,
                weChatIntent(miniProgramAnswer(""))).setup();
        screen.newIntent(weChatIntent(miniProgramAnswer("second")));
        assertEquals("second", nextReopening().getStringExtra("WX_SHOW_MESSAGE"));
    }

    @Test
    public void withManyProcessesARequestIsBroadcastForItsTransaction() {
        final List<Intent> received = new ArrayList<>();
        // The action is the fixed prefix joined with transaction t1 from messageFromWeChat, so
        // only a broadcast for that transaction lands here.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("mediator_process_result_action" + "t1"));
        // isMultiProcess is static, so finally restores it even when opening the screen throws.
        ProcessMediator.isMultiProcess = true;
        try {
            openWeChatScreen(messageFromWeChat("x"));
        } finally {
            ProcessMediator.isMultiProcess = false;
        }
        // In multi-process mode the result bundle is tagged BaseResp and the app must not be
        // reopened.
        assertEquals("BaseResp", received.get(0).getBundleExtra("result").getString("style"));
        assertNull(nextReopening());
    }
}

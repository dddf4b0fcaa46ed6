package com.norravia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norravia.backend.StubBackend;
import com.norravia.haopifu.AppConfig;
import com.norravia.haopifu.AppProxy;
import com.norravia.login.AccountManager;
import com.norravia.login.LoginHttpProxy;
import com.norravia.login.bean.LoginResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for tests and the launcher: starts the activities the app asks for,
 * finishes the ones it finishes (handing results back), and runs the main looper while the app's
 * background requests come back. Everything else is the app's own code.
 */
public class UiHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    private final Map<String, Intent> answers = new HashMap<>();
    private final List<IntentForResult> outside = new ArrayList<>();

    /** Starts the stand-in backend on a free port and points the app at it. */
    public static StubBackend startBackend() {
        StubBackend backend = new StubBackend(0);
        backend.start();
        AppConfig.API_HOST = backend.baseUrl();
        // The singleton outlives one test; start logged out.
        newAccountManager();
        AccountManager.getAccountManager().abortUser();
        return backend;
    }

    /**
     * Drops the AccountManager singleton, as a new start of the app does: the next one is made on
     * this test's app and backend, and restores the cached user.
     */
    public static void newAccountManager() {
        try {
            java.lang.reflect.Field field = AccountManager.class.getDeclaredField("accountManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seeded user in through the app's own login call and AccountManager. */
    public static void login(String phone, String password) {
        LoginResult r = AppProxy.getAppProxy().getRetrofit().create(LoginHttpProxy.class)
                .login(phone, password).toBlocking().first();
        if (!"1".equals(r.status)) {
            throw new AssertionError("login failed: " + r.msg);
        }
        AccountManager.getAccountManager().login(r.user);
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Activity start(Intent intent) {
        push(new IntentForResult(intent, -1, null));
        settle();
        return current();
    }

    /** Test code plays this screen: when the app starts it, RESULT_OK with data comes back instead. */
    public void answer(Class<? extends Activity> cls, Intent data) {
        answers.put(cls.getName(), data);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, starts and finishes activities, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            IntentForResult next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() == null) {
                    outside.add(next); // another app's part (gallery, camera): the test plays it, see answer()
                } else {
                    push(next);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Plays the other app the oldest waiting intent went to: hands its result to the top activity. */
    public void answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside.remove(0).intent, resultCode, data);
        settle();
    }

    /** Lets the looper's clock run on, e.g. for timers. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** Waits for background replies until the condition holds or 10 s pass. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + current() + " showing " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets background replies land for a while, with no condition. */
    public void linger(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void waitForText(String text) {
        waitFor(() -> texts().contains(text));
    }

    public void waitForToast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        waitFor(() -> cls.isInstance(current()));
        return cls.cast(current());
    }

    public void click(int id) {
        View view = find(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current());
        }
        view.performClick();
        settle();
    }

    /** Clicks the shown view whose text is exactly this one, on the screen or its dialog. */
    public void clickText(String text) {
        View view = findText(root(), text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** The first shown view with this id (pagers hold several copies of one layout). */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        View shown = findShown(root(), id);
        return (T) (shown != null ? shown : root().findViewById(id));
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of all shown text views, on the top dialog if one shows, else on the screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && belongsTo(dialog)) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private boolean belongsTo(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context == current()) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void push(IntentForResult request) {
        Intent intent = request.intent;
        Intent answer = answers.get(intent.getComponent().getClassName());
        if (answer != null) {
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, answer);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || isSingleTask(intent)) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    // A standard activity without SINGLE_TOP is finished too and made anew, as Android does.
                    boolean reuse = isSingleTask(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    while (stack.size() > (reuse ? i + 1 : i)) {
                        finish(stack.size() - 1);
                    }
                    if (!reuse) {
                        break;
                    }
                    stack.get(i).newIntent(intent).resume();
                    return;
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            requests.add(request);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean isSingleTask(Intent intent) {
        return intent.getComponent().getClassName().equals("com.norravia.home.MainActivity");
    }

    /** Destroys every screen still open, top first, so no late reply of a test reaches the next one. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                (i == stack.size() - 1 ? controller.pause() : controller).stop().destroy();
            }
        }
        stack.clear();
        requests.clear();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        IntentForResult request = requests.remove(index);
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index > 0 && index == stack.size()) {
            if (request.requestCode >= 0) {
                shadowOf(stack.get(index - 1).get()).receiveResult(request.intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            stack.get(index - 1).resume();
        }
    }
}

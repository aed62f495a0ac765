/*
 * Checks public accounts against the in-process backend. Covered are following and unfollowing
 * from the list, a category, search, a service account's pushed article and menu in its chat, and
 * a subscription account's article under subscriptions. Also covered are the dropping of
 * unfollowed accounts' articles, the type sync after start and an unknown account's detail. Every
 * test starts from the user and account 10001 added in @Before. Helpers chain the steps: tab
 * switches the bottom pane, next checks and builds the activity a screen started, and find and tap
 * locate views by their shown text. push waits for the account to be synced, then delivers an
 * article to each follower, and tapSession picks a session row.
 */
package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.activity.AddContactActivity;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.PAConfig;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Public accounts, from the login through the contacts tab, search, detail, chat and sessions. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {

    /**
     * The one user every test logs in as.
     */
    private final String user = "13900000040";

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Account 10001 is in category 新闻 with type 1; in these tests type 1 is used for service
     * accounts and 0 for the subscription one.
     */
    @Before
    public void addUserAndAccount() {
        app.backend.addUser(user, "abc123", "张三");
        app.backend.publicAccounts.addAccount("10001", "公司新闻", "每日新闻", 1, "新闻");
    }

    /**
     * Fails with the text as the assertion message if it never shows under root.
     */
    private static void waitFor(final View root, final String text) {
        assertTrue(text, AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(root, text);
            }
        }));
    }

    /** Taps the shown view with this text, or the button or list row that holds it. */
    private static void tap(View root, String text) {
        waitFor(root, text);
        View view = find(root, text);
        // Climbs from the text view to the first clickable ancestor, but stops at a direct child
        // of a ListView, since such rows are tapped through item clicks.
        while (!view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            ListView list = (ListView) view.getParent();
            // The row's position comes from the view and its id from the adapter, as a real item
            // click would pass them.
            int row = list.getPositionForView(view);
            list.performItemClick(view, row, list.getItemIdAtPosition(row));
        }
        // Idling runs the click's posted work before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order; returns the first shown TextView whose whole text equals text,
     * or null. Buttons match too, since Button extends TextView.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Fails if the started intent names another class; otherwise builds that activity visible from
     * the intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = AppRun.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Index 0 is used for sessions and 1 for contacts. The fragment is found by its simple class
     * name as tag after idling, so the switch has run.
     */
    private static Fragment tab(MainActivity main, int index, Class<?> type) {
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Waits until the view is drawn with a fetched JPEG, not its default. */
    private static void showsPicture(final ImageView view) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // time passes: Glide fades it in
                return AppRun.drawsJpeg(view);
            }
        }));
    }

    /**
     * Once the app has synced the followed account, the account pushes an article to its followers;
     * its picture is the stored object article<account>.jpg.
     */
    private void push(final String account, String title) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return PMPublicAccountManager.getInstance().getPublicAccount(account) != null;
            }
        }));
        // addArticle returns the article's number, which articleMessage uses to build each
        // follower's message; the cover points at the local download path.
        int n = app.backend.publicAccounts.addArticle(account, title, "第三季度", "http://127.0.0.1:8090/a/1",
                PAConfig.LOCAL_HTTP_HOST + "/download/article" + account + ".jpg");
        // Only followers get the article, the way the server's push would fan it out.
        for (String follower : app.backend.publicAccounts.followers(account)) {
            app.im.deliver(follower, app.backend.publicAccounts.articleMessage(account, n, follower));
        }
    }

    /** Taps the row of the session list whose session has this jid or system name. */
    private static void tapSession(MainActivity main, final String jidOrSystem) {
        final ListView list = (ListView) ((ViewGroup) tab(main, 0, SessionFragment.class).getView()).getChildAt(2);
        // A one-element array lets the anonymous Callable write the row; -1 means no match yet,
        // and when several rows match, the last one wins.
        final int[] row = {-1};
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getCount(); i++) {
                    UiSession session = (UiSession) list.getItemAtPosition(i);
                    if (jidOrSystem.equals(session.jid) || jidOrSystem.equals(session.systemName)) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        }));
        // The item click goes by position only; no row view is passed.
        list.performItemClick(null, row[0], row[0]);
    }

    /**
     * The contacts tab's public accounts entry lists the followed ones with their pictures; the row's button asks,
     * then unfollows.
     */
    @Test
    public void followedAccountsListedAndUnfollowedFromTheList() throws Exception {
        // A blue picture stored as account10001.jpg, and the account's picture URL pointing at it,
        // let showsPicture tell a fetched JPEG from the default.
        app.backend.chat.store("account10001.jpg", Files.readAllBytes(ChatActivityTest.picture(Color.BLUE).toPath()));
        app.backend.publicAccounts.setPicture("10001", PAConfig.LOCAL_HTTP_HOST + "/download/account10001.jpg");
        app.backend.publicAccounts.follow(user, "10001", true);
        MainActivity main = app.logIn(user, "abc123");
        tab(main, 1, ContactsFragment.class).getView().findViewById(R.id.ll_public_account).performClick();
        PublicAccountListActivity list = next(main, PublicAccountListActivity.class);
        View rows = list.findViewById(R.id.lv_public_account_detail);
        waitFor(rows, "公司新闻");
        showsPicture((ImageView) ((ViewGroup) rows).getChildAt(0).findViewById(R.id.iv_public_list_icon));

        ((ViewGroup) rows).getChildAt(0).findViewById(R.id.rl_public_account_status_container).performClick();
        // The confirmation dialog names the account it is about to unfollow.
        assertTrue(AppRun.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定不再关注公司新闻？"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The unfollow is checked on the backend, where the follower list of 10001 must become
        // empty.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.backend.publicAccounts.followers("10001").isEmpty();
            }
        }));
    }

    /** A category of the list shows an account not followed; its detail follows it and opens its history. */
    @Test
    public void detailFromACategoryFollowsAndOpensTheHistory() {
        app.logIn(user, "abc123");
        // Built with no intent, straight after login, rather than reached through contacts.
        PublicAccountListActivity list = Robolectric.buildActivity(PublicAccountListActivity.class).setup().visible().get();
        // Picking 新闻 lists that category's accounts, here only 10001, which the user does not yet
        // follow.
        tap(list.findViewById(R.id.lv_public_account_classify), "新闻");
        tap(list.findViewById(R.id.lv_public_account_detail), "公司新闻");
        PublicAccountDetailActivity detail = next(list, PublicAccountDetailActivity.class);
        tap(detail.getWindow().getDecorView(), "关注");
        // 进入公众号 showing after the tap is taken as the sign that following went through.
        waitFor(detail.getWindow().getDecorView(), "进入公众号");
        assertEquals(user, app.backend.publicAccounts.followers("10001").get(0));

        detail.findViewById(R.id.rl_public_account_history_message).performClick();
        // The history page is the local server's PublicHistoryMsg URL with the account id as its
        // parameter.
        assertEquals("http://127.0.0.1:8090/PublicHistoryMsg?publicAccountId=10001",
                next(detail, WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    /** Add contact, public accounts: typing in the search box lists the matches; a match opens its detail. */
    @Test
    public void typingSearchesAccountsAndAMatchOpensItsDetail() {
        MainActivity main = app.logIn(user, "abc123");
        tab(main, 1, ContactsFragment.class).getView().findViewById(R.id.contacts_new_people).performClick();
        AddContactActivity add = next(main, AddContactActivity.class);
        add.findViewById(R.id.contact_public_account).performClick();
        PublicAccountSearchActivity search = next(add, PublicAccountSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_et)).setText("新闻");
        tap(search.findViewById(R.id.lv_public_account_search_list), "公司新闻");
        PublicAccountDetailActivity detail = next(search, PublicAccountDetailActivity.class);
        // The detail shows the description given in @Before.
        assertEquals("每日新闻", ((TextView) detail.findViewById(R.id.tv_public_account_function_introduce)).getText().toString());
    }

    /**
     * An article a followed service account pushes is listed in the sessions and shown in its chat with its
     * picture; the chat shows the account's menu: an item sends its click and shows the answer, a sub-item opens its page.
     */
    @Test
    public void pushedArticleAndMenuInTheChat() throws Exception {
        // Two top-level buttons: a click item with key NEWS, and a list named 更多 whose sub_button
        // array holds a view item with a URL and a click item with key ABOUT.
        app.backend.publicAccounts.setMenu("10001", "[{\"type\":\"click\",\"name\":\"今日要闻\",\"key\":\"NEWS\"},"
                + "{\"type\":\"list\",\"name\":\"更多\",\"sub_button\":[{\"type\":\"view\",\"name\":\"往期文章\","
                + "\"url\":\"http://127.0.0.1:8090/PublicHistoryMsg?publicAccountId=10001\"},"
                + "{\"type\":\"click\",\"name\":\"联系我们\",\"key\":\"ABOUT\"}]}]");
        // A click on NEWS is answered by the account with this text, which then shows as a
        // message.
        app.backend.publicAccounts.answer("10001", "NEWS", "今日无要闻");
        // A red picture named article10001.jpg, the file push's cover URL points at for account
        // 10001.
        app.backend.chat.store("article10001.jpg", Files.readAllBytes(ChatActivityTest.picture(Color.RED).toPath()));
        app.backend.publicAccounts.follow(user, "10001", true);
        MainActivity main = app.logIn(user, "abc123");
        push("10001", "季度总结");
        // The service account's chat is its own session row, found by the account's jid.
        tapSession(main, "10001");
        ChatActivity chat = next(main, ChatActivity.class);
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        waitFor(messages, "季度总结");
        View head = messages.findViewById(R.id.link_head_container); // the article's picture and title
        assertTrue(AppRun.tappable(head) && AppRun.shows(head, "季度总结"));
        showsPicture((ImageView) head.findViewById(R.id.link_album));
        head.performClick();
        // startsWith, since the opened URL may carry more after the article link.
        assertTrue(next(chat, WebViewActivity.class).getIntent().getStringExtra("url").startsWith("http://127.0.0.1:8090/a/1"));

        View bottom = chat.findViewById(R.id.chat_public_menu_items);
        // Tapping a click item sends its key, and the answer appears in the message list.
        tap(bottom, "今日要闻");
        waitFor(messages, "今日无要闻");
        assertTrue(find(bottom, "更多").getWidth() > 0); // each button takes its share of the row
        tap(bottom, "更多");
        // The list button opens its sub-items in a popup window, the latest one the application
        // shows.
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(find(items, "联系我们").getTop() > find(items, "往期文章").getTop()); // one under another
        tap(items, "往期文章");
        // The view item's URL is opened with a ticket parameter appended after the account id.
        assertTrue(next(chat, WebViewActivity.class).getIntent().getStringExtra("url")
                .startsWith("http://127.0.0.1:8090/PublicHistoryMsg?publicAccountId=10001&ticket="));
    }

    /** A subscription account's article goes to the subscriptions entry, which lists the account. */
    @Test
    public void subscriptionAccountArticleListedUnderSubscriptions() {
        // Type 0 makes 10002 the subscription account in this test.
        app.backend.publicAccounts.addAccount("10002", "读书会", "每周一书", 0, "生活");
        app.backend.publicAccounts.follow(user, "10002", true);
        MainActivity main = app.logIn(user, "abc123");
        push("10002", "本周书单");
        // The article is reached through the subscriptions session, found by its system name
        // rather than by the account's jid.
        tapSession(main, SubscriptionUiSessionUtil.SUBSCRIBE_SYS_NAME);
        PublicAccountSubscribeActivity subscriptions = next(main, PublicAccountSubscribeActivity.class);
        waitFor(subscriptions.findViewById(R.id.lv_public_account_subscribe), "读书会");
    }

    /** An article from an account the user doesn't follow is kept back; a followed one's comes through. */
    @Test
    public void articleOfAnAccountNotFollowedIsNotShown() {
        // 10002 is type 1 but not followed; its article is delivered straight to the user, outside
        // push's follower loop.
        app.backend.publicAccounts.addAccount("10002", "读书会", "每周一书", 1, "生活");
        app.backend.publicAccounts.follow(user, "10001", true);
        MainActivity main = app.logIn(user, "abc123");
        int n = app.backend.publicAccounts.addArticle("10002", "本周书单", "", "http://127.0.0.1:8090/a/2", "");
        app.im.deliver(user, app.backend.publicAccounts.articleMessage("10002", n, user));
        // The followed account's article is delivered after the other one, and the count is taken
        // once its row shows.
        push("10001", "季度总结");
        ViewGroup sessions = (ViewGroup) tab(main, 0, SessionFragment.class).getView();
        waitFor(sessions, "公司新闻");
        assertEquals(1, ((ListView) sessions.getChildAt(2)).getCount()); // no row of its own, nor the subscriptions one
    }

    /**
     * EventBus subscriber that records any RefreshSessionListEvent; the field is volatile because
     * the test polls it and EventBus may post from another thread.
     */
    public static class Refreshed {
        volatile boolean seen;

        @Subscribe
        public void onRefresh(RefreshSessionListEvent event) {
            seen = true;
        }
    }

    /** The type sync a second after the start moves no service account's chat out of the sessions. */
    @Test
    public void startUpTypeSyncKeepsAServiceAccountChatInTheSessions() {
        app.backend.publicAccounts.follow(user, "10001", true);
        MainActivity main = app.logIn(user, "abc123");
        push("10001", "季度总结");
        waitFor(tab(main, 0, SessionFragment.class).getView(), "公司新闻");
        final Refreshed refreshed = new Refreshed();
        EventBus.getDefault().register(refreshed);
        // Advancing the main looper by one second lets the type sync that is posted after start
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refresh event marks that the sync has gone through the session list.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return refreshed.seen;
            }
        }));
        // Unregistering keeps this subscriber from outliving the test on the default bus.
        EventBus.getDefault().unregister(refreshed);
        // After the sync and refresh, the conversation with 10001 is still stored.
        assertNotNull(new ConversationDao(PMDataManager.defaultDbHelper()).getConversationByUsername("10001"));
    }

    /** The detail of an account the server doesn't know (a stale QR code) closes with a notice. */
    @Test
    public void detailOfAnUnknownAccountClosesWithANotice() {
        app.logIn(user, "abc123");
        // No account 99999 was added to the backend; the detail is started with it as
        // public_account_id.
        final Activity detail = Robolectric.buildActivity(PublicAccountDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PublicAccountDetailActivity.class)
                .putExtra("public_account_id", "99999")).setup().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        }));
        // The notice is the QR-scan error text, shown as the latest toast.
        assertEquals(detail.getString(R.string.qr_scan_error), ShadowToast.getTextOfLatestToast());
    }
}

package com.gardatix.pinpoint.cards;

import static com.gardatix.pinpoint.HomeTestSupport.MINUTE;
import static com.gardatix.pinpoint.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.fusionstub.FusionServer;
import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.FusionStandIn;
import com.gardatix.pinpoint.HomeRenvoDexActivity;
import com.gardatix.pinpoint.HomeTestSupport;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.adapters.MyRecyclerViewAdapter;
import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.network.FusionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeDeckTest {

    private FusionServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Application.getInstance();
        server = FusionStandIn.start(context);
        HomeTestSupport.setUp(context, "alice@pinpoint.test", "alice-pass");
        long now = System.currentTimeMillis();
        // alice's meeting in Aspen, with a dial-in number; her licence leaves out dial meeting cards
        HomeTestSupport.addMeeting(context, "AAMkAspen01", "Quarterly review", "Aspen, dial +1 555 123 4567", null,
                now + 2 * MINUTE, now + 62 * MINUTE);
    }

    @After
    public void tearDown() throws Exception {
        HomeTestSupport.closeScreens();
        server.stop();
        // the meeting card keeps the room's picture under its name in the working folder
        new java.io.File("Aspen.png").delete();
    }

    /** Signs in with the stored credentials, as the home does at the start. */
    private HomeRenvoDexActivity startHome() throws Exception {
        HomeRenvoDexActivity home = HomeTestSupport.start(HomeRenvoDexActivity.class, null);
        waitFor(() -> FusionManager.getInstance().getmUserIsLoggedOn());
        return home;
    }

    private static List<Class<?>> deckKinds() {
        List<Class<?>> kinds = new ArrayList<>();
        for (Tuple<Card, ?> tuple : MyRecyclerViewAdapter.mDeckOfCards) {
            kinds.add(tuple.first.getClass());
        }
        return kinds;
    }

    @Test
    public void afterSignInTheDeckShowsTheLicensedCardsOfTheUserAndCalendar() throws Exception {
        startHome();
        waitFor(() -> deckKinds().contains(BookMeetingCard.class) && deckKinds().contains(ShareScreenCard.class)
                && deckKinds().contains(MeetingCard.class));

        CardsManager cardsManager = CardsManager.getInstance();
        List<Card> allCards = new ArrayList<>(cardsManager.cardsArray);
        allCards.addAll(cardsManager.dismissedCardsArray);
        for (Card card : allCards) {
            assertFalse(card instanceof DialMeetingCard);
        }
        assertTrue(cardsManager.getMyDayCard() != null);
    }

    @Test
    public void aMeetingInTheCalendarGetsItsRoomFromTheServer() throws Exception {
        HomeRenvoDexActivity home = startHome();
        waitFor(() -> !cardsManager().getAllMeetingCards().isEmpty()
                && ((MeetingCard) cardsManager().getAllMeetingCards().get(0)).fusionRoom != null);

        MeetingCard meetingCard = (MeetingCard) cardsManager().getAllMeetingCards().get(0);
        assertEquals("101", meetingCard.fusionRoom.getRoomID());
        assertEquals("Aspen", meetingCard.fusionRoom.getRoomName());
        assertEquals("AAMkAspen01", meetingCard.fusionCalendarEvent.getGWMeetingID());
        RecyclerView deck = home.findViewById(R.id.cards_recycler_view);
        waitFor(() -> shownText(deck).contains("Quarterly review"));
    }

    @Test
    public void aRangedRoomBringsUpTheUseSpaceCardForThatRoom() throws Exception {
        startHome();
        waitFor(() -> deckKinds().contains(BookMeetingCard.class));
        assertFalse(deckKinds().contains(UseSpaceCard.class));

        Intent ranged = new Intent("Beacon_Was_Ranged_Notification");
        ranged.putExtra("RoomID", "102");
        LocalBroadcastManager.getInstance(context).sendBroadcast(ranged);

        waitFor(() -> deckKinds().contains(UseSpaceCard.class) && cardsManager().detectedRoom != null);
        assertEquals("Birch", cardsManager().detectedRoom.getRoomName());
    }

    private static CardsManager cardsManager() {
        return CardsManager.getInstance();
    }

    private static String shownText(RecyclerView deck) {
        deck.measure(0, 0);
        deck.layout(0, 0, 1080, 4000);
        StringBuilder text = new StringBuilder();
        collectText(deck, text);
        return text.toString();
    }

    private static void collectText(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}

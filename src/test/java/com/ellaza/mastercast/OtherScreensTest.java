package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.Recado;
import com.ellaza.mastercast.utils.Constants;
import com.ellaza.mastercast.utils.MyReceiver;
import com.syletia.mastercast.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13, 14 and 16: feedback, the about text and push. */
public class OtherScreensTest extends AppTestBase {

    private static Recado feedback(String city, String message) {
        MainActivity main = home().get();
        shadowOf(main).clickMenuItem(4);
        Recado recado = Robolectric.buildActivity(Recado.class, nextStarted(main)).setup().get();
        assertEquals("Ana", ((EditText) recado.findViewById(R.id.edtName)).getText().toString());
        assertEquals("ana@example.com", ((EditText) recado.findViewById(R.id.edtEmail)).getText().toString());
        ((EditText) recado.findViewById(R.id.edtCity)).setText(city);
        ((EditText) recado.findViewById(R.id.edtMessage)).setText(message);
        service.requests.clear();
        recado.findViewById(R.id.btnSubmit).performClick();
        idle();
        return recado;
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        Recado recado = feedback("Recife", "Ótimo episódio");

        Map<String, String> sent = service.feedbacks.get(service.feedbacks.size() - 1);
        assertEquals("Ana", sent.get("username"));
        assertEquals("Recife", sent.get("city"));
        assertEquals("Ótimo episódio", sent.get("message"));
        assertEquals("ana@example.com", sent.get("email"));
        assertEquals("Your request has been successfully submitted.", latestToast());
        assertTrue(recado.isFinishing());
    }

    @Test
    public void feedbackThatFailsKeepsTheScreenOpen() {
        String url = Constants.WEBSERVICE_FEEDBACK;
        Constants.WEBSERVICE_FEEDBACK = service.baseUrl() + "user/none";
        try {
            Recado recado = feedback("Recife", "Ótimo episódio");

            assertEquals("Your request could not be submitted.", latestToast());
            assertFalse(recado.isFinishing());
        } finally {
            Constants.WEBSERVICE_FEEDBACK = url;
        }
    }

    @Test
    public void feedbackWithAnEmptyFieldSendsNothing() {
        Recado recado = feedback("Recife", "");

        assertEquals("Please fill all required information", latestToast());
        assertTrue(service.requests.isEmpty());
        assertFalse(recado.isFinishing());
    }

    @Test
    public void aboutShowsFourParagraphsWithColouredLeadWords() {
        MainActivity main = home().get();
        shadowOf(main).clickMenuItem(3);
        idle();

        String[] leads = {"EMPRESA EXEMPLO", "JOAO EXEMPLO", "MASTERCAST", "Fone:"};
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < ids.length; i++) {
            Spanned text = (Spanned) ((TextView) main.findViewById(ids[i])).getText();
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals(0xfff99a1e, spans[0].getForegroundColor());
            assertEquals(leads[i], text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        }
    }

    @Test
    public void aPushIsReceivedAndDoesNothing() {
        Intent push = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"alert\":\"Novo episódio\"}");
        assertEquals(MyReceiver.class, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).get(0).getClass());

        context().sendBroadcast(push);
        idle();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}

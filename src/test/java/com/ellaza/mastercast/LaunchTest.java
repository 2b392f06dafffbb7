package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.SignUp;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: launch and sign-up. */
public class LaunchTest extends AppTestBase {

    @Test
    public void newUserIsSentToSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SignUp.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedUpUserSeesTheHomeList() {
        MainActivity main = home().get();
        assertFalse(main.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals("Episódios", row(list.getAdapter(), 0));
        assertEquals("05|Jan|Liderança na prática|Como liderar pelo exemplo|30|12", row(list.getAdapter(), 1));
    }

    private static SignUp fill(String name, String email, String password) {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edtName)).setText(name);
        ((EditText) signUp.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.edtPassword)).setText(password);
        signUp.findViewById(R.id.tvSignUp).performClick();
        idle();
        return signUp;
    }

    @Test
    public void signUpStoresTheNewUserAndOpensMain() {
        SignUp signUp = fill("Bia", "bia@example.com", "s3cret");

        Map<String, String> user = service.users.get(service.users.size() - 1);
        assertEquals("bia@example.com", user.get("email"));
        assertEquals("Bia", user.get("username"));
        assertEquals("s3cret", user.get("password"));
        assertEquals("" + service.users.size(), prefs().getString("userId", null));
        assertEquals("Bia", prefs().getString("name", null));
        assertTrue(prefs().getBoolean("login", false));
        assertEquals(MainActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpThatFailsLeavesTheUserSignedOut() {
        String url = Constants.WEBSERVICE_SIGNUP;
        Constants.WEBSERVICE_SIGNUP = service.baseUrl() + "user/none";
        try {
            SignUp signUp = fill("Bia", "bia@example.com", "s3cret");

            assertEquals("Sign up failed. Please try again.", latestToast());
            assertFalse(prefs().getBoolean("login", false));
            assertNull(nextStarted(signUp));
            assertFalse(signUp.isFinishing());
        } finally {
            Constants.WEBSERVICE_SIGNUP = url;
        }
    }

    @Test
    public void signUpWithAnEmptyFieldSendsNothing() {
        SignUp signUp = fill("Bia", "bia@example.com", "");

        assertEquals("Please fill required information", latestToast());
        assertTrue(service.requests.isEmpty());
        assertFalse(prefs().getBoolean("login", false));
        assertFalse(signUp.isFinishing());
    }
}

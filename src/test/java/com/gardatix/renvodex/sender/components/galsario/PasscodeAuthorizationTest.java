package com.gardatix.renvodex.sender.components.galsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardatix.renvodex.receiver.m360.messages.data.Authorization;
import com.gardatix.renvodex.receiver.m360.messages.data.AuthorizationRequired;
import com.gardatix.renvodex.utilities.TaskScheduler;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The passcode answer to a receiver's challenge: hex SHA-256 of receiverNonce + code + senderNonce. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasscodeAuthorizationTest {

    @Test
    public void answersAChallengeWithTheHashedCode() throws Exception {
        TaskScheduler scheduler = new TaskScheduler("galsario.test");
        RenvoDexGalsarioSender sender = new RenvoDexGalsarioSender(null, scheduler);
        Field field = RenvoDexGalsarioSender.class.getDeclaredField("authorization_");
        field.setAccessible(true);
        RenvoDexGalsarioSender.PasscodeAuthorization authorization = (RenvoDexGalsarioSender.PasscodeAuthorization) field.get(sender);

        assertNull("no challenge yet: the code is not sent", authorization.authorize("1234"));

        AuthorizationRequired challenge = new AuthorizationRequired();
        challenge.nonce = "5f2b9c0e";
        authorization.required(challenge);
        assertNull("no code, no answer", authorization.authorize(""));
        Authorization answer = authorization.authorize("1234");
        assertEquals("5f2b9c0e", answer.receiverNonce);
        assertTrue(answer.senderNonce.matches("[0-9a-f]{32}"));
        assertEquals(sha256("5f2b9c0e" + "1234" + answer.senderNonce), answer.code);
        assertNotEquals("a fresh sender nonce each time", answer.senderNonce, authorization.authorize("1234").senderNonce);

        authorization.reset();
        assertNull(authorization.authorize("1234"));
        scheduler.close();
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

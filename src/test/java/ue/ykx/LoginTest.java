/*
 * Checks that a salesman's login, done by the shared test base, hands over to the main screen.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void salesmanLogsInToMainScreen() {
        Intent next = logIn(SALESMAN);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

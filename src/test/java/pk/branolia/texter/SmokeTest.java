package pk.branolia.texter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("Texter", RuntimeEnvironment.getApplication().getString(pk.renredor.texter.sms.ps.R.string.app_name));
    }
}

/*
 * Starts the phone and checks that the screens end with loading, splash and main menu, that the
 * normal font has a line height, and that both lookup tables were logged.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsLoadingThenSplashThenMainMenu() throws Exception {
        Phone.start();
        String shown = Phone.screens.toString();
        assertTrue(shown, shown.endsWith("LoadingScreen, SplashScreen, DartsMenu]"));
        assertTrue(Phone.getInt(Phone.get(Phone.type("Game"), "fontNormal"), "lineHeight") > 0);
        assertTrue(Phone.logged("Loading dart board lut"));
        assertTrue(Phone.logged("Loading outs lut"));
    }
}

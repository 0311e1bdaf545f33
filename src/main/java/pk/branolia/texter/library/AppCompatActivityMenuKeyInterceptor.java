package pk.branolia.texter.library;

/**
 * Holds only two private constants naming the mDelegate and mWindow fields.
 */
public class AppCompatActivityMenuKeyInterceptor {

    private static final String FIELD_NAME_DELEGATE = "mDelegate";
    private static final String FIELD_NAME_WINDOW = "mWindow";

}

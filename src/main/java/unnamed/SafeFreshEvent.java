package unnamed;

/**
 * Asks sensitive pages to reset: LoginActivity clears the code, MyWebViewActivity closes.
 */
public class SafeFreshEvent {
}

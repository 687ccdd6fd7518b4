package app.core.model.forum;

/**
 * How a forum screen lays out its topics, as a module's DisplayMode setting names it.
 */
public enum DisplayMode {
	List, Card
}

package quavolia.view;

/**
 * The type of log's field v. Nothing calls a member of it, so it has none.
 */
public class logview {
}

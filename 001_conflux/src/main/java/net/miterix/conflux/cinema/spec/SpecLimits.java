package net.miterix.conflux.cinema.spec;

/**
 * Ceilings on what a definition is allowed to ask for.
 */
public final class SpecLimits {

    /** Pages in one cutscene. */
    public static final int MAX_PAGES = 500;

    /**
     * These limits are per page: choices here, branches below.
     */
    public static final int MAX_CHOICES = 12;
    public static final int MAX_BRANCHES = 16;
    /**
     * The most entries in one id list, such as actions or on_finish, or in one flag name list.
     */
    public static final int MAX_LIST = 32;
    public static final int MAX_IMAGES = 16;
    public static final int MAX_EFFECTS = 64;

    /** A page {@code id} or {@code goto} label. */
    public static final int MAX_LABEL_LENGTH = 64;

    /** Conditions nest no deeper than this. */
    public static final int MAX_CONDITION_DEPTH = 8;
    /**
     * The limit applies to each all or any list on its own.
     */
    public static final int MAX_CONDITION_CHILDREN = 32;

    /** Console commands in one action. */
    public static final int MAX_COMMANDS = 32;

    /**
     * Characters in one command. An empty command is allowed.
     */
    public static final int MAX_COMMAND_LENGTH = 1024;

    /**
     * This also bounds tag and flag names in conditions.
     */
    public static final int MAX_FLAG_LENGTH = 64;

    public static final int MAX_FLAGS_PER_PLAYER = 512;

    public static final int MAX_SEEN_PER_PLAYER = 512;

    public static final int MAX_JSON_CHARS = 250_000;

    /** The time limit when a cutscene does not set {@code max_seconds}. */
    public static final int DEFAULT_MAX_SECONDS = 60 * 60;

    /** The upper bound on {@code max_seconds}. */
    public static final int MAX_SECONDS = 6 * 60 * 60;

    public static final int MAX_ACTIONS_PER_SECOND = 48;

    public static final int MAX_ACTIONS_PER_SESSION = 400;

    /** The highest permission level an action's commands run at, whatever it asks for. */
    public static final int MAX_ACTION_PERMISSION = 2;

    /**
     * The class holds constants only and is never instantiated.
     */
    private SpecLimits() {
    }
}

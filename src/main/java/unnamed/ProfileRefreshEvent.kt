package unnamed

/**
 * Asks UserProfileActivity to fetch the shown user again.
 */
class ProfileRefreshEvent

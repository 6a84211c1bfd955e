package unnamed

/**
 * 0: week list, 1: day list.
 */
class RankSortEvent(val sortType: Int)

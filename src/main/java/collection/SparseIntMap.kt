package collection

/** Int keys in ascending order, each with the value at the same index. */
class SparseIntMap(var keys: IntArray = IntArray(0), var values: IntArray = IntArray(0))

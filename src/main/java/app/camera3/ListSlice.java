/*
 * A view over a window of a parent ArrayBackedList, set by offset and length, that shares the
 * parent's backing array. startIndex and endIndex place the window in the parent's index space: a
 * parent start of 2, offset 3 and length 4 give 5 and 9.
 */
package app.camera3;

public final class ListSlice extends ArrayBackedList {
    public final ArrayBackedList parent;
    public final transient int length;
    public final transient int offset;

    public ListSlice(ArrayBackedList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against this slice's length before the shift, so an index past the
        // window fails even when the parent holds it.
        IndexChecks.checkElementIndex(index, this.length);
        return this.parent.get(index + this.offset);
    }

    @Override
    public final int startIndex() {
        return this.parent.startIndex() + this.offset;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final int endIndex() {
        return this.parent.startIndex() + this.offset + this.length;
    }

    @Override
    public final ArrayBackedList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.length);
        ArrayBackedList parentList = this.parent;
        // Bounds are checked in slice terms and then shifted, so the new view is cut from the
        // parent rather than layered on this slice.
        int offset = this.offset;
        return parentList.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }
}

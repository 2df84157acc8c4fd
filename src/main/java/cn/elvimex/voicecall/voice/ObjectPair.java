/*
 * Holds two objects fixed at construction and returns them as plain Object, so each caller casts
 * them to the types it expects.
 */
package cn.elvimex.voicecall.voice;

public class ObjectPair {
    private Object first;
    private Object second;
    private String tag = "default";

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return first;
    }

    public final Object getSecond() {
        return second;
    }
}

/*
 * Declares an empty package-private class with no members.
 */
package cn.elvimex.voicecall.net;

final class EmptyNetHolder {
}

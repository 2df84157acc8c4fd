/*
 * Declares one no-argument refresh callback that implementers define.
 */
package cn.elvimex.voicecall.voice;

public interface Refreshable {
  public void refresh();
}

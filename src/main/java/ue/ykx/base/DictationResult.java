/*
 * Holds one recognition result as a three-level tree of strings: the result keeps timing and
 * sentence fields plus a list of Words, each Words keeps a begin time plus a list of Cw entries,
 * and each Cw holds a word text and a score. toString at each level concatenates the level below,
 * so the result prints as every Cw word joined in list order. All values stay strings and nothing
 * is parsed or checked.
 */
package ue.ykx.base;

import java.util.List;

public class DictationResult {
  private String beginTime;

  private String endTime;

  private String lastSentence;

  private String sentenceNumber;

  private List<Words> words;

  public String getBg() {
    return beginTime;
  }

  public String getEd() {
    return endTime;
  }

  public String getLs() {
    return lastSentence;
  }

  public String getSn() {
    return sentenceNumber;
  }

  public List<Words> getWs() {
    return words;
  }

  public void setBg(String beginTime) {
    this.beginTime = beginTime;
  }

  public void setEd(String endTime) {
    this.endTime = endTime;
  }

  public void setLs(String lastSentence) {
    this.lastSentence = lastSentence;
  }

  public void setSn(String sentenceNumber) {
    this.sentenceNumber = sentenceNumber;
  }

  public void setWs(List<Words> words) {
    this.words = words;
  }

  @Override
  public String toString() {
    // Starting from an empty string means an empty word list prints as ""; a null list makes the
    // loop throw NullPointerException.
    String result = "";
    for (Words word : words) {
      result += word.toString();
    }
    return result;
  }

  public static class Words {
    private String beginTime;

    private List<Cw> charWords;

    public String getBg() {
      return beginTime;
    }

    public List<Cw> getCw() {
      return charWords;
    }

    public void setBg(String beginTime) {
      this.beginTime = beginTime;
    }

    public void setCw(List<Cw> charWords) {
      this.charWords = charWords;
    }

    @Override
    public String toString() {
      String result = "";
      // Each group's text is its Cw words joined with no separator, so "he" then "llo" print as
      // "hello".
      for (Cw charWord : charWords) {
        result += charWord.toString();
      }
      return result;
    }

    public static class Cw {
      private String score;

      private String word;

      public String getSc() {
        return score;
      }

      public String getW() {
        return word;
      }

      public void setSc(String score) {
        this.score = score;
      }

      public void setW(String word) {
        this.word = word;
      }

      @Override
      public String toString() {
        // Returns null when no word was set, and string concatenation in Words.toString then
        // appends the text "null".
        return word;
      }
    }
  }
}

/*
 * Holds integer ad settings behind plain getters and setters and renders several of them as one
 * text line through getConfig. No setter checks its argument, so any int, zero or negative
 * included, is stored and returned unchanged, and every field reads 0 until it is set. Fields have
 * package access, so code in the same package can change them without going through the setters.
 */
package com.zalrilor.onehundredpicsquiz;

public class AdConfig {
    int Day;
    int Banners;
    /**
     * Ten separate fields rather than an array, each with its own getter and setter pair; nothing
     * indexes them, so adding another means a new field and pair.
     */
    int Pic1,Pic2,Pic3,Pic4,Pic5,Pic6,Pic7,Pic8,Pic9,Pic10;
    int nextLevel;
    int freePackVideo;
    int paidPackVideo;
    int newSessionAd, loadGameAd, returnFromGameAd, returnFromPPAd;
    /**
     * Stored and returned like the others; this class enforces no interval itself.
     */
    int minAdIntervalSeconds;

    public int getDay() {
        return Day;
    }

    /**
     * Writes the capitalized field Day; the lowercase parameter name keeps this from being a
     * self-assignment.
     */
    public void setDay(int day) {
        Day = day;
    }

    public int getBanners() {
        return Banners;
    }

    public void setBanners(int banners) {
        Banners = banners;
    }

    public int getPic1() {
        return Pic1;
    }

    public void setPic1(int pic1) {
        Pic1 = pic1;
    }

    public int getPic2() {return Pic2;}

    public void setPic2(int pic2) {Pic2 = pic2;}

    public int getPic3() {return Pic3;}

    public void setPic3(int pic3) {Pic3 = pic3;}

    public int getPic4() {return Pic4;}

    public void setPic4(int pic4) {Pic4 = pic4;}

    public int getPic5() {return Pic5;}

    public void setPic5(int pic5) {Pic5 = pic5;}

    public int getPic6() {return Pic6;}

    public void setPic6(int pic6) {Pic6 = pic6;}

    public int getPic7() {return Pic7;}

    public void setPic7(int pic7) {Pic7 = pic7;}

    public int getPic8() {return Pic8;}

    public void setPic8(int pic8) {Pic8 = pic8;}

    public int getPic9() {return Pic9;}

    public void setPic9(int pic9) {Pic9 = pic9;}

    public int getPic10() {return Pic10;}

    public void setPic10(int pic10) {Pic10 = pic10;}

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public int getFreePackVideo() {
        return freePackVideo;
    }

    public void setFreePackVideo(int freePackVideo) {
        this.freePackVideo = freePackVideo;
    }

    public int getPaidPackVideo() {
        return paidPackVideo;
    }

    public void setPaidPackVideo(int paidPackVideo) {
        this.paidPackVideo = paidPackVideo;
    }

    public int getNewSessionAd() {
        return newSessionAd;
    }

    public void setNewSessionAd(int newSessionAd) {
        this.newSessionAd = newSessionAd;
    }

    public int getLoadGameAd() {
        return loadGameAd;
    }

    public void setLoadGameAd(int loadGameAd) {
        this.loadGameAd = loadGameAd;
    }

    public int getReturnFromGameAd() {
        return returnFromGameAd;
    }

    public void setReturnFromGameAd(int returnFromGameAd) {
        this.returnFromGameAd = returnFromGameAd;
    }

    public int getReturnFromPPAd() {
        return returnFromPPAd;
    }

    public void setReturnFromPPAd(int returnFromPPAd) {
        this.returnFromPPAd = returnFromPPAd;
    }

    public int getMinAdIntervalSeconds() {
        return minAdIntervalSeconds;
    }

    public void setMinAdIntervalSeconds(int minAdIntervalSeconds) {
        this.minAdIntervalSeconds = minAdIntervalSeconds;
    }

    /**
     * Built with one concatenation; with Day 2 and Banners 1 the text starts "getConfig | Day: 2 |
     * Banners: 1". Pic1 to Pic5 are appended straight after returnFromPPAd with no separator, so
     * returnFromPPAd 1 with those five at 0 reads "Return from PP: 100000".
     */
    public String getConfig() {
        String info = "";
        info += "getConfig | Day: " + Day + " | Banners: " + Banners + " | FreePackVideo: " + freePackVideo + " | PaidPackVideo: " + paidPackVideo +
                " | Session Start: " + newSessionAd + " | Game Start: " + loadGameAd + " | Return from Game: " + returnFromGameAd + " | Return from PP: " + returnFromPPAd +
                "" + Pic1 + "" + Pic2 + "" + Pic3 + "" + Pic4 + "" + Pic5 +
                " | MinAdIntervalSeconds: " + minAdIntervalSeconds;
        return info;
    }

}

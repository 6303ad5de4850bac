package com.briretix.student.lib.model;

import java.util.List;

/** One recognised region of an AI check result, parsed by Gson from an element of "regions". */
public class Ai_AnswerBean {

    private String boundingBox;
    private List<Candidates> candidates;
    private int errorCode;

    /** "x0,y0,x1,y1,x2,y2,x3,y3" in source-image px, corners top-left, top-right, bottom-right, bottom-left. */
    public String getBoundingBox() {
        return boundingBox;
    }

    public List<Candidates> getCandidates() {
        return candidates;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** One candidate answer for a region; its Gson JSON is the bubble's result. */
    public static class Candidates {

        private String answer;
        private String content;
        private int errorCode;

        public Candidates() {
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /** HTML; empty, never null, when the region has none. */
        public String getAnswer() {
            return answer == null ? "" : answer;
        }

        public String getContent() {
            return content;
        }
    }
}

package com.briretix.student.lib.model;

import java.util.List;

/** One recognised region of an AI check result. */
public class Ai_AnswerBean {

    private String boundingBox;
    private List<Candidates> candidates;
    private int errorCode;

    /** "x0,y0,x1,y1,x2,y2,x3,y3" in source-image px. */
    public String getBoundingBox() {
        return null;
    }

    public List<Candidates> getCandidates() {
        return null;
    }

    public int getErrorCode() {
        return 0;
    }

    /** One candidate answer for a region. */
    public static class Candidates {

        private String answer;
        private String content;
        private int errorCode;

        public Candidates() {
        }

        public void setErrorCode(int errorCode) {
        }

        public String getAnswer() {
            return null;
        }

        public String getContent() {
            return null;
        }
    }
}

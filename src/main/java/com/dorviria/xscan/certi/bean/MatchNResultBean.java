/*
 * Result type whose DataBean holds the inherited ec, a qualityCode and a list of ResultsBean
 * entries, each pairing a personId with a double score.
 */
package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 人脸共证系统结果返回类
 */
@Keep
public class MatchNResultBean extends ResultBean<MatchNResultBean.DataBean> {

    @Keep
    public static class DataBean extends BaseDataBean {
        private int qualityCode;
        /**
         * setResults stores the list reference as given, so results is null until it is set, and
         * later changes to the passed list show through getResults.
         */
        private List<ResultsBean> results;



        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        public int getQualityCode() {
            return qualityCode;
        }

        public void setQualityCode(int qualityCode) {
            this.qualityCode = qualityCode;
        }

        /**
         * Nested inside DataBean and not derived from BaseDataBean, so a single entry carries no
         * error code of its own.
         */
        @Keep
        public static class ResultsBean {

            private String personId;
            private double score;

            public String getPersonId() {
                return personId;
            }

            public void setPersonId(String personId) {
                this.personId = personId;
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }


        }

    }
}

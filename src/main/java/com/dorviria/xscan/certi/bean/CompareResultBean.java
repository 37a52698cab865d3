/*
 * Result type whose DataBean payload is passed to ResultBean as its type argument; the payload
 * holds the inherited error code ec together with beautyScore, qualityCode and score.
 */
package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

/**
 * 人脸共证系统结果返回类
 */
@Keep
public class CompareResultBean extends ResultBean<CompareResultBean.DataBean>{

    /**
     * Plain mutable fields with a getter and setter each; score is a double while beautyScore is a
     * float.
     */
    @Keep
    public static class DataBean extends BaseDataBean{
        private float beautyScore;
        private int qualityCode;
        private double score;

        public float getBeautyScore() {
            return beautyScore;
        }

        public void setBeautyScore(float beautyScore) {
            this.beautyScore = beautyScore;
        }

        public int getQualityCode() {
            return qualityCode;
        }

        public void setQualityCode(int qualityCode) {
            this.qualityCode = qualityCode;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}

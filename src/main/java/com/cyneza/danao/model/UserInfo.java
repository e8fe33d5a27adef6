/*
 * Holds a user's profile, location, account, balance, counter and session fields as public mutable
 * fields with no logic. The follow list carries FollowBean entries, each with a nickname and a
 * head image.
 */
package com.cyneza.danao.model;

import java.util.List;

public class UserInfo {

    public int live_id;
    public int live_star;
    public String user_des;

    public double balance; //余额
    public double frozen_balance;
    public double profit_total; //总收益
    public double withdraw_amount;  //已经提现金额
    /**
     * Stored as a String, unlike the int counters such as careCount and fansCount.
     */
    public String withdraw_count; //提现笔数
    public int careCount;
    public int fansCount;
    public int videoCount;
    public int points;
    public int online_num;
    public String inputAccount;
    public String userId;
    public String name;
    public String provinve_name;
    public String city_name;
    public String district_name;
    public String tel;
    public String pwd;
    public String sex;
    public String birthday;
    public String createTime;
    public String ico;
    public int user_type;
    public String third_type;
    public String open_id;
    public String unionid;
    public String houseInfo;
    public String im_user;
    public String im_sign;
    public String describe;
    public int dynamicCount;
    public String token;
    public int stage;
    public String email;
    public String gifts_amount;
    public String detail_url;
    public String about_us_link;
    public int isAnchor;
    /**
     * Numeric codes for the location, kept alongside the name fields provinve_name, city_name and
     * district_name.
     */
    public int province;
    public int city;
    public int district;

    public List<FollowBean> follow;

    /**
     * Its fields are public and also have getters and setters, so both access styles read the same
     * values.
     */
    public static class FollowBean {


        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getHead_img() {
            return head_img;
        }

        public void setHead_img(String head_img) {
            this.head_img = head_img;
        }

        public String nick_name;
        public String head_img;
    }
}

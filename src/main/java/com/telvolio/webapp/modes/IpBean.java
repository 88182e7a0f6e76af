/*
 * Gson model of the filter-host answer: a code, then datas holding a version string and a list of
 * entries, each with hots, operator and match.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of ServerApi.getFilterIps: the filter-list version and its hosts.
 */
public class IpBean {
    private int code;
    private IpData datas;

    public int getCode() {
        return code;
    }

    public IpData getDatas() {
        return datas;
    }

    public static class IpData {
        private String vno;
        /**
         * IpData gets a default constructor that runs this initializer, so the list stays empty
         * rather than null when "list" is missing from the JSON.
         */
        private List<Ip> list = new ArrayList<>();

        public String getVno() {
            return vno;
        }

        public List<Ip> getList() {
            return list;
        }
    }

    public static class Ip {
        private String hots;
        private int operator;
        private int match;

        public String getHots() {
            return hots;
        }

        public int getOperator() {
            return operator;
        }

        public int getMatch() {
            return match;
        }
    }
}

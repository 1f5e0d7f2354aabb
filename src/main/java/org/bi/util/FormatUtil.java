/*
 * Normalizes free-form Chinese addresses to the province, city or county name chosen by a filter
 * code. changeAddress removes whitespace, takes a province off the front using PROVINCES, then a
 * city using CITY, then matches COUNTY on what is left. It falls back to the trimmed input when
 * the requested level cannot be found.
 */
package org.bi.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据格式化工具类
 */
public class FormatUtil {

    /** 省级行政区简称与全称 */
    private static final String[][] PROVINCES = {
        {"北京", "北京市"}, {"天津", "天津市"}, {"上海", "上海市"}, {"重庆", "重庆市"},
        {"河北", "河北省"}, {"山西", "山西省"}, {"辽宁", "辽宁省"}, {"吉林", "吉林省"}, {"黑龙江", "黑龙江省"},
        {"江苏", "江苏省"}, {"浙江", "浙江省"}, {"安徽", "安徽省"}, {"福建", "福建省"}, {"江西", "江西省"},
        {"山东", "山东省"}, {"河南", "河南省"}, {"湖北", "湖北省"}, {"湖南", "湖南省"}, {"广东", "广东省"},
        {"海南", "海南省"}, {"四川", "四川省"}, {"贵州", "贵州省"}, {"云南", "云南省"}, {"陕西", "陕西省"},
        {"甘肃", "甘肃省"}, {"青海", "青海省"}, {"台湾", "台湾省"},
        {"内蒙古", "内蒙古自治区"}, {"广西", "广西壮族自治区"}, {"西藏", "西藏自治区"},
        {"宁夏", "宁夏回族自治区"}, {"新疆", "新疆维吾尔自治区"},
        {"香港", "香港特别行政区"}, {"澳门", "澳门特别行政区"}
    };

    /**
     * The lazy match stops at the first suffix, so 广州市天河区 gives 广州市.
     */
    private static final Pattern CITY = Pattern.compile("^(.+?(?:自治州|地区|盟|市))");
    private static final Pattern COUNTY = Pattern.compile("^(.+?(?:自治县|自治旗|林区|特区|区|县|旗|市))");

    /**
     * 行政区划名称规整：按过滤类型取地址中对应级别的名称
     * @param filterType A 省，B 地市，C 区县
     * @param value 地址，如 "广东省广州市天河区"、"广东广州"
     * @return 对应级别的名称；识别不出时返回去空格后的原值
     */
    public static String changeAddress(String filterType, String value) {
        if (value == null) {
            return null;
        }
        // Inner whitespace is removed too, so "广东 广州" is read as 广东广州.
        String rest = value.trim().replaceAll("\\s+", "");
        String province = null;
        // For each entry the full name is tried before the short one, and the first matching entry
        // wins.
        for (String[] p : PROVINCES) {
            if (rest.startsWith(p[1])) {
                province = p[1];
                rest = rest.substring(p[1].length());
                break;
            } else if (rest.startsWith(p[0])) {
                // Example: "广东广州" gives the province 广东省 and leaves 广州.
                province = p[1];
                rest = rest.substring(p[0].length());
                // One following 省 or 市 is dropped after a short name.
                if (rest.startsWith("省") || rest.startsWith("市")) {
                    rest = rest.substring(1);
                }
                break;
            }
        }
        // The fallback returns the original value trimmed, not the whitespace-free form.
        if ("A".equals(filterType)) {
            return province != null ? province : value.trim();
        }
        String city = null;
        // 直辖市的地市级即为本身
        if (province != null && province.length() == 3 && province.endsWith("市")) {
            // For a municipality such as 北京市, the province name itself is the city level.
            city = province;
        } else {
            Matcher m = CITY.matcher(rest);
            if (m.find()) {
                city = m.group(1);
                rest = rest.substring(city.length());
            } else if (province != null && rest.length() > 0 && !COUNTY.matcher(rest).find()) {
                // 简称，如 "广东广州"：省名后余下的即地市
                city = rest;
                // Using the whole remainder as the city leaves nothing for the county step, which
                // then falls back.
                rest = "";
            }
        }
        if ("B".equals(filterType)) {
            return city != null ? city : value.trim();
        }
        if ("C".equals(filterType)) {
            // Example: "广东省广州市天河区" leaves 天河区 after the province and city are removed, and COUNTY
            // returns it.
            Matcher m = COUNTY.matcher(rest);
            if (m.find()) {
                return m.group(1);
            }
            // 只给了区县名本身
            return province == null && city == null ? value.trim() : (rest.length() > 0 ? rest : value.trim());
        }
        // Any other filter code returns the input exactly as given, untrimmed.
        return value;
    }
}

package com.calterio.base.utils;

import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public class SearchHighLight {
    /**
     * 
     * @Description 查找关键字，把关键字高亮显示
     * @param result
     *            原始文本
     * @param word
     *            关键字
     * @param color
     *            高亮颜色 @return Spannable 高亮文本 
     **/
    public static Spannable highLight(String result, String word, int color) {
        ArrayList<String> lists = new ArrayList<String>();
        lists.add(word);
        return highLight(result, lists, color);
    }
    
    public static Spannable highLightBackground(String text, String keyword, int color) {
        ArrayList<String> lists = new ArrayList<String>();
        lists.add(keyword);
        return highLightBackground(text, lists, color);
    }

    /**
     * 
     * @Description 查找关键字，把关键字高亮显示
     * @param result
     *            原始文本
     * @param words
     *            关键字列表
     * @param color
     *            高亮颜色 @return Spannable 高亮文本 
     **/
    public static Spannable highLight(String result, ArrayList<String> words, int color) {
        Spannable spannable = new SpannableString(result);
        for (Point p : findText(result, words)) {
            spannable.setSpan(new ForegroundColorSpan(color), p.x, p.y,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Spannable highLightBackground(String text, ArrayList<String> keywords, int color) {
        Spannable spannable = new SpannableString(text);
        for (Point p : findText(text, keywords)) {
            spannable.setSpan(new BackgroundColorSpan(color), p.x, p.y,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
    
    /**
     * 
     * @Description 查找关键字在文本中的位置（不区分大小写）
     * @param text
     *            原始文本
     * @param keywords
     *            关键字列表 @return array 返回关键字的坐标 x关键字头坐标，y关键字尾坐标(不包含y)
     **/
    private static ArrayList<Point> findText(String text, ArrayList<String> keywords) {
        // Both text and keywords are lowercased char by char, so the match ignores case and every
        // offset in the lowercased text is the same in the original.
        text = toLowerCaseByChar(text);
        ArrayList<Point> array = new ArrayList<Point>();
        for (String keyword : keywords) {
            keyword = toLowerCaseByChar(keyword);
            int len = keyword.length();
            // 空关键字无法匹配，跳过以免死循环
            if (len == 0) {
                continue;
            }
            int start = 0;
            int index = 0;
            while ((index = text.indexOf(keyword, start)) != -1) {
                // The search starts again after the match, so overlaps are skipped: "aaa" with
                // "aa" gives only 0..2.
                start = index + len;
                // Each Point holds x = start and y = end, exclusive; matches from different
                // keywords may overlap.
                array.add(new Point(index, start));
            }

        }
        return array;
    }

    private static String toLowerCaseByChar(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}

/*
 * Extracts a translation from an HTML page. It cuts out the stretch from the first div whose id is
 * entxt up to the next mip-form with target _self, then reads that stretch with an XML pull parser
 * and collects the text that follows each red font tag. The last text collected, trimmed, becomes
 * dstText with result code 1; if nothing is collected, a ParseException is thrown.
 */
package com.lordavia.tibeticenglish.translate.plugin.nhxz;

import android.util.Xml;

import com.lordavia.tibeticenglish.domain.TranslateResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询结果解析器
 */

public class NhxzResultParser {
    /**
     * The quotes are escaped for the regex as well as for Java, which still matches a plain double
     * quote; the id must appear inside the opening div tag.
     */
    private static String startRegex = "<div [^>]*id=\\\"entxt\\\"";
    private static String endRegex = "<mip-form [^>]*target=\"_self\">";
    private static Pattern startPattern = Pattern.compile(startRegex);
    private static Pattern endPattern = Pattern.compile(endRegex);


    public TranslateResult parse(String text) throws ParseException {
        TranslateResult result = new TranslateResult();
        ArrayList<String> textList = new ArrayList<>();
        try {


            Matcher matcher = startPattern.matcher(text);
            if (!matcher.find()) {
                throw new ParseException("Parse result failed!", 0);
            } else {
                int start = matcher.start();
                matcher = endPattern.matcher(text);
                // The end tag is searched from the start offset, so a mip-form that appears before
                // the div is ignored.
                if (!matcher.find(start)) {
                    throw new ParseException("Parse result failed!", 0);
                } else {
                    int end = matcher.start();
                    String content = text.substring(start, end);
                    XmlPullParser xmlParser = Xml.newPullParser();
                    ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes());
                    xmlParser.setInput(is, "utf-8");
                    int event = xmlParser.getEventType();
                    // 是否是需要的text
                    boolean isMatch = false;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                if ("font".equals(xmlParser.getName())) {
                                    int attrCount = xmlParser.getAttributeCount();
                                    for (int i = 0; i < attrCount; ++i) {
                                        if (xmlParser.getAttributeName(i).equals("color") && xmlParser.getAttributeValue(i).equals("red")) {
                                            // Only an exact lowercase color="red" attribute
                                            // counts. The flag stays set until the next TEXT
                                            // event, which may be text inside a nested tag.
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case XmlPullParser.TEXT:
                                if (isMatch) {
                                    textList.add(xmlParser.getText());
                                    isMatch = false;
                                }
                                break;
                        }
                        event = xmlParser.next();
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // An XML or IO error stops the scan but is only logged, so texts already collected are
            // still used below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (textList.size() == 0) {
            throw new ParseException("Parse result failed!", 0);
        } else {
            // For instance, the texts ["x", " y "] give a dstText of "y".
            result.setDstText(textList.get(textList.size()-1).trim());
            result.setResult(1);
        }

        return result;
    }
}

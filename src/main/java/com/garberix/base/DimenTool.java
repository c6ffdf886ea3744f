/*
 * Builds Android dimension resource files for a fixed set of screen sizes from one base
 * values/dimens.xml. initDimen writes that base file with dp entries from 0 to 500 and sp entries
 * from 0 to 100 in half steps. gen reads the base file line by line, multiplies each dimen value
 * by one factor per screen size, prints each result and writes it to its own values folder.
 * formData shortens numbers for names and scaled values, and writeFile does all output. main runs
 * only gen, so the base file must already exist from an earlier initDimen call.
 */
package com.garberix.base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DimenTool {

    /**
     * Relative path, resolved against the working directory, so the tool has to be run from the
     * folder that contains base/.
     */
    private static String rootPath = "./base/src/main/res/";

    private static void gen(){
        String dimenPath = rootPath + "values/dimens.xml";
        File fileDimen = new File(dimenPath);
        // 读取

        StringBuilder strBuilder240x320 = new StringBuilder();
        // One builder per target screen: each gets the same lines in the same order and differs
        // only in the scaled numbers.
        StringBuilder strBuilder320x480 = new StringBuilder();
        StringBuilder strBuilder480x800 = new StringBuilder();
        StringBuilder strBuilder540x960 = new StringBuilder();
        StringBuilder strBuilder600x1024 = new StringBuilder();
        StringBuilder strBuilder720x1280 = new StringBuilder();
        StringBuilder strBuilder800x1200 = new StringBuilder();
        StringBuilder strBuilder1080x1920 = new StringBuilder();
        StringBuilder strBuilder1080x2160 = new StringBuilder();
        StringBuilder strBuilder1080x2340 = new StringBuilder();
        StringBuilder strBuilder1080x2400 = new StringBuilder();
        StringBuilder strBuilder1440x2560 = new StringBuilder();
        StringBuilder strBuilder1440x3120 = new StringBuilder();

        BufferedReader bufferedReader = null;

        try {
            System.out.println("生成不同分辨率：");
            bufferedReader = new BufferedReader(new FileReader(fileDimen));
            String str;
            while ((str = bufferedReader.readLine()) != null){
                // A line counts as a dimen entry only when its closing tag is on that same line;
                // the XML header, the resources tags and blank lines take the else branch.
                if (str.contains("</dimen>")){
                    String startStr;
                    String endStr;
                    int startPos;
                    int endPos;
                    // For <dimen name="dp_10">10.0dp</dimen>, startStr is the opening tag up to
                    // its '>' and endPos sits two characters before the closing tag's '<', so
                    // endStr is "dp</dimen>" and the number in between is 10.0; the value must
                    // therefore end in a two-letter unit such as dp or sp.
                    startPos = str.indexOf(">") + 1;
                    startStr = str.substring(0, startPos);
                    endPos = str.lastIndexOf("<") - 2;
                    endStr = str.substring(endPos);
                    // A value that is not a number once the unit is removed throws
                    // NumberFormatException, which the IOException catch does not handle, so gen
                    // stops before any file is written.
                    Double resultNum = Double.parseDouble(str.substring(str.indexOf(">") + 1, str.indexOf("</dimen>") - 2));

                    // Each factor scales the base value for one target, so 10.0 becomes 3.06 here
                    // and 16.84 for 1080x1920.
                    strBuilder240x320.append(startStr).append(formData(resultNum * 0.306)).append(endStr).append("\r\n");

                    strBuilder320x480.append(startStr).append(formData(resultNum * 0.441)).append(endStr).append("\r\n");

                    strBuilder480x800.append(startStr).append(formData(resultNum * 0.713)).append(endStr).append("\r\n");

                    strBuilder540x960.append(startStr).append(formData(resultNum * 0.842)).append(endStr).append("\r\n");

                    strBuilder600x1024.append(startStr).append(formData(resultNum * 1.025)).append(endStr).append("\r\n");

                    strBuilder800x1200.append(startStr).append(formData(resultNum * 1.154)).append(endStr).append("\r\n");

                    strBuilder720x1280.append(startStr).append(formData(resultNum * 1.122)).append(endStr).append("\r\n");

                    strBuilder1080x1920.append(startStr).append(formData(resultNum * 1.684)).append(endStr).append("\r\n");

                    strBuilder1080x2160.append(startStr).append(formData(resultNum * 1.846)).append(endStr).append("\r\n");

                    strBuilder1080x2340.append(startStr).append(formData(resultNum * 1.97)).append(endStr).append("\r\n");

                    strBuilder1080x2400.append(startStr).append(formData(resultNum * 2.011)).append(endStr).append("\r\n");

                    strBuilder1440x2560.append(startStr).append(formData(resultNum * 2.245)).append(endStr).append("\r\n");

                    strBuilder1440x3120.append(startStr).append(formData(resultNum * 2.62)).append(endStr).append("\r\n");

                }else{
                    // Other lines are copied as they are; append("") adds nothing, so no line
                    // ending follows them.
                    strBuilder240x320.append(str).append("");
                    strBuilder320x480.append(str).append("");
                    strBuilder480x800.append(str).append("");
                    strBuilder540x960.append(str).append("");
                    strBuilder600x1024.append(str).append("");
                    strBuilder800x1200.append(str).append("");
                    strBuilder720x1280.append(str).append("");
                    strBuilder1080x1920.append(str).append("");
                    strBuilder1080x2160.append(str).append("");
                    strBuilder1080x2340.append(str).append("");
                    strBuilder1080x2400.append(str).append("");
                    strBuilder1440x2560.append(str).append("");
                    strBuilder1440x3120.append(str).append("");
                }
            }

            bufferedReader.close();

            System.out.println("<!--  sw240 -->");
            System.out.println(strBuilder240x320);
            System.out.println("<!--  sw320 -->");
            System.out.println(strBuilder320x480);
            System.out.println("<!--  sw480 -->");
            System.out.println(strBuilder480x800);
            System.out.println("<!--  sw540 -->");
            System.out.println(strBuilder540x960);
            System.out.println("<!--  sw600 -->");
            System.out.println(strBuilder600x1024);
            System.out.println("<!--  sw720 -->");
            System.out.println(strBuilder720x1280);
            System.out.println("<!--  sw800 -->");
            System.out.println(strBuilder800x1200);
            System.out.println("<!--  sw1080 -->");
            System.out.println(strBuilder1080x1920);
            System.out.println("<!--  sw1080_s -->");
            System.out.println(strBuilder1080x2160);
            System.out.println("<!--  sw1080_m -->");
            System.out.println(strBuilder1080x2340);
            System.out.println("<!--  sw1080_b -->");
            System.out.println(strBuilder1080x2400);
            System.out.println("<!--  sw1440 -->");
            System.out.println(strBuilder1440x2560);
            System.out.println("<!--  sw1440_m -->");
            System.out.println(strBuilder1440x3120);


            //生成文件
            String file240x320Path = rootPath + "values-240x320/dimens.xml";
            String file320x480Path = rootPath + "values-320x480/dimens.xml";

            String file480x800Path = rootPath + "values-480x800/dimens.xml";
            String file540X960Path = rootPath + "values-540x960/dimens.xml";
            String file600x1024Path = rootPath + "values-600x1200/dimens.xml";

            String file720x1280Path = rootPath + "values-720x1280/dimens.xml";
            String file800x1200Path = rootPath + "values-800x1280/dimens.xml";

            String file1080x1920Path = rootPath + "values-1080x1920/dimens.xml";
            String file1080x2160Path = rootPath + "values-1080x2160/dimens.xml";
            String file1080x2340Path = rootPath + "values-1080x2340/dimens.xml";
            String file1080x2400Path = rootPath + "values-1080x2400/dimens.xml";
            String file1440x2560Path = rootPath + "values-1440x2560/dimens.xml";
            String file1440x3120Path = rootPath + "values-1440x3120/dimens.xml";
            // writeFile does not create folders, so a missing folder makes FileWriter fail there,
            // the error is printed, and the remaining files are still written.
            writeFile(file240x320Path, strBuilder240x320.toString());
            writeFile(file320x480Path, strBuilder320x480.toString());

            writeFile(file480x800Path, strBuilder480x800.toString());
            writeFile(file540X960Path, strBuilder540x960.toString());
            writeFile(file600x1024Path, strBuilder600x1024.toString());

            writeFile(file720x1280Path, strBuilder720x1280.toString());
            writeFile(file800x1200Path, strBuilder800x1200.toString());

            writeFile(file1080x1920Path, strBuilder1080x1920.toString());
            writeFile(file1080x2160Path, strBuilder1080x2160.toString());
            writeFile(file1080x2340Path, strBuilder1080x2340.toString());
            writeFile(file1080x2400Path, strBuilder1080x2400.toString());

            writeFile(file1440x2560Path, strBuilder1440x2560.toString());
            writeFile(file1440x3120Path, strBuilder1440x3120.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rounds to at most two decimals using DecimalFormat's default half-even mode, with a '.'
     * separator fixed by Locale.ROOT so Double.parseDouble reads it back under any default locale.
     * String.valueOf then gives forms like "3.0", and the trailing ".0" is removed: 3 becomes "3",
     * 0.5 stays "0.5", and 3.061 becomes "3.06".
     */
    private static String formData(double d){
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String str = decimalFormat.format(d);

        String result = String.valueOf(Double.parseDouble(str));
        if (result.endsWith(".0")){
            result = result.replace(".0","");
        }
        return result;
    }

    /**
     * Overwrites the base file that gen reads. Names go through formData, so 1.0 yields dp_1, but
     * values append the raw double and give 1.0dp; gen's parsing accepts both forms because it
     * only needs a number followed by a two-letter unit.
     */
    public static void initDimen(){
        String dimenPath = rootPath + "values/dimens.xml";
        StringBuilder stringBuilderDimens = new StringBuilder();
        stringBuilderDimens.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        stringBuilderDimens.append("<resources>\n");
        // Half steps are exact in binary, so the loop reaches 500 exactly and writes 1001 dp
        // entries; the sp loop below writes 201.
        for (double d = 0; d <= 500; d+=0.5){
            stringBuilderDimens.append("<dimen name=\"dp_")
                    .append(formData(d)).append("\">")
                    .append(d).append("dp</dimen>")
                    .append("\r\n");
        }
        stringBuilderDimens.append("\r\n").append("\r\n").append("\r\n");

        for (double d = 0; d <= 100; d+=0.5){
            stringBuilderDimens.append("<dimen name=\"sp_")
                    .append(formData(d)).append("\">")
                    .append(d).append("sp</dimen>")
                    .append("\r\n");
        }
        stringBuilderDimens.append("</resources>");
        writeFile(dimenPath, stringBuilderDimens.toString());

    }

    /**
     * FileWriter creates or truncates the file, and println puts a line separator after the
     * content. An IOException on opening is printed and the method returns normally. PrintWriter
     * reports later write errors only through checkError, so callers never learn of a failure;
     * close flushes the buffered text.
     */
    public static void writeFile(String filePath, String content){
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));
            printWriter.println(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (printWriter != null) {
            printWriter.close();
        }
    }

    /**
     * Runs gen only; initDimen is not called, so values/dimens.xml must already be in place.
     */
    public static void main(String args[]){
        gen();
    }
}

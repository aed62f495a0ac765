/*
 * Command-line generator for dimens resources. main runs createAll, which parses
 * values-1920x1080/dimens.xml under app/src/main/res of the working directory with DimensParser.
 * It then hands the parsed list and the res path to a DimensCreator. createBase instead calls
 * DimensCreator.createBaseFile on the same res path with 800.
 */
package com.garnonia.mo.client.commons.utils.dimenscreate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 生成入口类，生成最终xml文件，拷贝执行本类即可
 * 本工程用于dimens生成
 */
public class DimensCreate {

    /**
     * 根据dimens文件生成其他所有dimens
     */
    public static void main(String[] args) {
        createAll();
    }

    /**
     * 生成基本点dimens.xml文件（base文件夹）
     */
    public static void createBase() {
        // new File("").getAbsolutePath() resolves to the current working directory, so the tool
        // must be run from the folder that contains app/.
        File baseDir = new File("");
        DimensCreator.createBaseFile(new File(baseDir.getAbsolutePath() + "/app/src/main/res").getAbsolutePath(), 800);
    }

    /**
     * 生成其余适配dp值（读取values-1920x1080文件）
     */
    public static void createAll() {
        DimensParser dimensParser = new DimensParser();
        try {
            File baseDir = new File("");
            File baseFile = new File(baseDir.getAbsolutePath() + "/app/src/main/res");
            List<DimenValues> list = dimensParser.parse(new FileInputStream(baseFile.getAbsolutePath()
                    + "/values-1920x1080/dimens.xml"));
            DimensCreator dimensCreator = new DimensCreator(baseFile.getAbsolutePath(), list);
            dimensCreator.createAll();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

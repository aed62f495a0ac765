/*
 * Loads app resources: bitmaps and raw streams from assets or raw resources, and XML parsed either
 * into a DOM Document or, through a SAX handler, into a string map. The asset helpers and readXML
 * print their failures and return null, while getDocument passes its exceptions to the caller.
 */
package com.lansalix.pingan.mdm.logic.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansalix.pingan.mdm.logic.manager.implXmlHandler.XmlBaseHandler;
import com.lansalix.pingan.mdm.util.UtilLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ResourceManager {

	/**
	 * 从Assets中读取图片
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Returns null when the asset cannot be opened, and decodeStream also yields null for data
		// it cannot decode.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 从Assets中读取文件
	 */
	public static InputStream getAssetsFile(Context context, String fileName) {
		AssetManager am = context.getResources().getAssets();
		// Returns null on failure. On success the caller owns the stream and must close it.
		InputStream is = null;
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha channel, half the size of ARGB_8888, so
		// any transparency is lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed whether decoding succeeds or throws.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Document getDocument(Context context, String fileName)
			throws SAXException, IOException, ParserConfigurationException {
		javax.xml.parsers.DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
		// The stream is opened only after the builder exists, so a configuration error leaves
		// nothing open. The finally block closes it after a successful parse or a parse error.
		InputStream is = context.getAssets().open(fileName);
		try {
			Document doc = db.parse(is);
			return doc;
		} finally {
			is.close();
		}
	}

	/**
	 * 读取xml
	 */
	public static HashMap<String, String> readXML(InputStream fileName, XmlBaseHandler xmlBaseHandler) {
		// Despite its name, fileName is the input stream, and it is closed in every case, so
		// callers must not reuse it. The method returns null if parsing fails, otherwise whatever
		// the handler collected.
		HashMap<String, String> result = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// 禁止解析外部实体
			try {
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			parser.parse(fileName, xmlBaseHandler);
			result = xmlBaseHandler.getData();
		} catch (Exception e) {
			e.printStackTrace();
			UtilLog.i("xml err", "xml 解析错误：" + e.getMessage());
		} finally {
			if (fileName != null) {
				try {
					fileName.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}

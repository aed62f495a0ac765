/*
 * Keeps the chat face tables and turns them into lookups and picker lists. Parallel arrays pair
 * each emoji title with a drawable id, and each rabbit gif file name with a drawable, a
 * description string and a display image, all matched by index. The static initializer builds
 * three name-keyed maps from those arrays. It reads the gif download URLs from a string array
 * resource through the context held by PMDataManager, so that context must be ready before this
 * class is first used. initEmoji and initGifExpress build an ExpressFace list once per type and
 * cache it, and the initAll methods hand out copies.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.support.v4.util.ArrayMap;

import com.garnonia.mo.client.R;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 表情的名称、id的对应关系
 */
public class Expression {
	/**
	 * Returned by the resource lookups below when a name is null or has no mapping.
	 */
	public final static int NO_RES = -1;
	
	/**
	 * Face name given to the delete-key entries that initEmoji inserts at the end of each page.
	 */
	public static final String DELETE_FACE_NAME = "";

	/**
	 * 原始的那组表情
	 */
	public static final String TYPE_COM_EMOJI = "com_emoji";
	
	/**
	 * 默认的聊天gif图片
	 */
	public static final String TYPE_RABBIT = "rabbit";

	/**
	 * 2代表emoji表情
	 */
    public static String[] emoji2Titles = {
    		"[微笑]",
    		"[撇嘴]",
    		"[色]",
    		"[努力]",
    		"[送花]",
    		"[送刀子]",
    		"[懵]",
    		"[汗]",
    		"[大哭]",
    		"[笑哭]",
    		"[捂脸]",
    		"[机智]",
    		"[奸笑]",
    		"[皱眉]",
    		"[囧]",
    		"[尴尬]",
    		"[偷笑]",
    		"[害羞]",
    		"[鼓掌]",
			"[抠鼻]",
    		"[调皮]",
    		"[开心]", 
			"[呲牙]",
    		"[衰]", 
			"[委屈]",
    		"[郁闷]",
    		"[生病]",
    		"[受伤]", 
			"[吐舌]", 
			"[钱]",
    		"[羡慕]",
    		"[酷]",
    		"[飞吻]", 
			"[亲亲]",
    		"[呆]", 
			"[哼]",
    		"[发怒]",
    		"[无语]",
    		"[可怜]",
    		"[睡觉]",
    		"[哈欠]", 
			"[呕]", 
			"[疑问]",
    		"[耶]", 
			"[晕]",
    		"[再见]",
    		"[口罩]", 
			"[炸弹]",
    		"[红包]",
    		"[拳头]",
    		"[握手]",
			"[OK]",
			"[强]",
			"[弱]",
			"[胜利]",
			"[喝彩]",
			"[祈祷]",
			"[蛋糕]",
			"[太阳]", 
			"[月亮]",
	};
	
	/**
	 * 表情名称
	 */
    public static int[] emoji2Name = {
    		R.drawable.emoji_10,
            R.drawable.emoji_3, R.drawable.emoji_2,R.drawable.emoji_23, R.drawable.emoji_9, R.drawable.emoji_11,
            R.drawable.emoji_4, R.drawable.emoji_31, 
            R.drawable.emoji_17,
            R.drawable.emoji_12,R.drawable.emoji_14, 
            R.drawable.emoji_16, R.drawable.emoji_15,R.drawable.emoji_13,R.drawable.emoji_32,R.drawable.emoji_33,
            R.drawable.emoji_29,R.drawable.emoji_27,R.drawable.emoji_26, R.drawable.emoji_25,R.drawable.emoji_5,R.drawable.emoji_1, 
            R.drawable.emoji_30, R.drawable.emoji_35,  R.drawable.emoji_20, R.drawable.emoji_18,
            R.drawable.emoji_19,R.drawable.emoji_40, R.drawable.emoji_21, R.drawable.emoji_44,R.drawable.emoji_43, R.drawable.emoji_6,
            R.drawable.emoji_7,R.drawable.emoji_48, R.drawable.emoji_8,
            R.drawable.emoji_45, R.drawable.emoji_47,R.drawable.emoji_34,  R.drawable.emoji_37, 
            R.drawable.emoji_24, R.drawable.emoji_36,R.drawable.emoji_39,R.drawable.emoji_41,R.drawable.emoji_38, R.drawable.emoji_22,
            R.drawable.emoji_28, R.drawable.emoji_46, R.drawable.emoji_42, R.drawable.emoji_49,R.drawable.emoji_54,
    		R.drawable.emoji_55,R.drawable.emoji_53, R.drawable.emoji_50,
    		R.drawable.emoji_51,R.drawable.emoji_52,R.drawable.emoji_56,R.drawable.emoji_57,
    		R.drawable.emoji_58,R.drawable.emoji_59,R.drawable.emoji_60

    };
    
    /**
     * Gif file names; index i here lines up with index i of rabbitName, rabbitDescription,
     * rabbitImages and the URL resource array, and the three arrays below each hold 27 entries
     * like this one.
     */
    public static String[] rabbitTitles = {
    	"rabbit_happy.gif", 
    	"rabbit_yeah.gif", 
    	"rabbit_lovely.gif", 
    	"rabbit_please.gif", 
    	"rabbit_proud.gif", 
    	"rabbit_flightly.gif", 
    	"rabbit_pray.gif", 
    	"rabbit_rock.gif", 
    	"rabbit_heartbreak.gif",
    	"rabbit_dance.gif", 
    	"rabbit_sad.gif",
    	"rabbit_crying.gif",
    	"rabbit_gift.gif",
    	"rabbit_loving.gif",
    	"rabbit_confuse.gif",
    	"rabbit_curious.gif",
    	"rabbit_envy.gif",
    	"rabbit_helpless.gif",
    	"rabbit_lose.gif",
    	"rabbit_sleep.gif",
    	"rabbit_sport.gif",
    	"rabbit_shy.gif",
    	"rabbit_worry.gif",
    	"rabbit_fool.gif",
    	"rabbit_bash.gif",
    	"rabbit_nothing.gif",
    	"rabbit_think.gif"

    };
    
    /**
     * Drawable for each gif file, stored as rName and returned by getGifExpressionName.
     */
    public static int[] rabbitName = {
    	R.drawable.rabbit_happy,
    	R.drawable.rabbit_yeah,
    	R.drawable.rabbit_lovely,
    	R.drawable.rabbit_please,
    	R.drawable.rabbit_proud,
    	R.drawable.rabbit_flightly,
    	R.drawable.rabbit_bashing,
    	R.drawable.rabbit_rock,
    	R.drawable.rabbit_heartbreak,
    	R.drawable.rabbit_dance,
    	R.drawable.rabbit_sad,
    	R.drawable.rabbit_crying,
    	R.drawable.rabbit_gift,
    	R.drawable.rabbit_loving,
    	R.drawable.rabbit_confuse,
    	R.drawable.rabbit_curious,
    	R.drawable.rabbit_noth,
    	R.drawable.rabbit_helpless,
    	R.drawable.rabbit_lose,
    	R.drawable.rabbit_sleep,
    	R.drawable.rabbit_sport,
    	R.drawable.rabbit_shy,
    	R.drawable.rabbit_thinking,
    	R.drawable.rabbit_fool,
    	R.drawable.rabbit_bash,
    	R.drawable.rabbit_nothing,
    	R.drawable.rabbit_think

    };
    
    /**
     * String resource for each gif, passed to ExpressFace as its description.
     */
    public static int[] rabbitDescription = {
    	R.string.rabbit_launch, 
    	R.string.rabbit_yeah, 
    	R.string.rabbit_lovely, 
    	R.string.rabbit_please, 
    	R.string.rabbit_proud, 
    	R.string.rabbit_flightly, 
    	R.string.rabbit_thanks, 
    	R.string.rabbit_rock, 
    	R.string.rabbit_heartbreak,
    	R.string.rabbit_happy, 
    	R.string.rabbit_sad,
    	R.string.rabbit_crying,
    	R.string.rabbit_gift,
    	R.string.rabbit_loving,
    	R.string.rabbit_confuse,
    	R.string.rabbit_curious,
    	R.string.rabbit_envy,
    	R.string.rabbit_helpless,
    	R.string.rabbit_lose,
    	R.string.rabbit_fool,
    	R.string.rabbit_sport,
    	R.string.rabbit_shy,
    	R.string.rabbit_hurry,
    	R.string.rabbit_hum,
    	R.string.rabbit_bash,
    	R.string.rabbit_nothing,
    	R.string.rabbit_think

    };
    
    /**
     * Separate image for each gif, passed to ExpressFace as displayImage.
     */
    public static int[] rabbitImages = {
    	R.drawable.rabbit_happy1,
    	R.drawable.rabbit_yeah1,
    	R.drawable.rabbit_lovely1,
    	R.drawable.rabbit_please1,
    	R.drawable.rabbit_proud1,
    	R.drawable.rabbit_flightly1,
    	R.drawable.rabbit_new1,
    	R.drawable.rabbit_rock1,
    	R.drawable.rabbit_heartbreak1,
    	R.drawable.rabbit_dance1,
    	R.drawable.rabbit_sad1,
    	R.drawable.rabbit_crying1,
    	R.drawable.rabbit_gift1,
    	R.drawable.rabbit_loving1,
    	R.drawable.rabbit_confuse1,
    	R.drawable.rabbit_curious1,
    	R.drawable.rabbit_new2,
    	R.drawable.rabbit_helpless1,
    	R.drawable.rabbit_lose1,
    	R.drawable.rabbit_sleep1,
    	R.drawable.rabbit_sport1,
    	R.drawable.rabbit_shy1,
    	R.drawable.rabbit_new3,
    	R.drawable.rabbit_fool1,
    	R.drawable.rabbit_bash1,
    	R.drawable.rabbit_nothing1,
    	R.drawable.rabbit_think1
    };
    
    /**
     * 根据文字名称获取表情图片资源Id
     * @param titleName
     * @return
     */
	public static int getEmojiResId(String titleName) {
		int resId = NO_RES;
		// Exact, case-sensitive key match: "[微笑]" gives R.drawable.emoji_10, while a title not in
		// emoji2Titles gives NO_RES.
		if (titleName != null) {
			Integer intRes = emojiMaps.get(titleName);
			resId = intRes == null ? NO_RES : intRes;
		}
		return resId;
	}
	
	/**
	 * 根据gif文件名称获取名称
	 * @param fileName
	 * @return
	 */
	public static int getGifExpressionName(String fileName) {
		int resId = NO_RES;
		if (fileName != null) {
			// Keys are full file names such as "rabbit_happy.gif", which maps to
			// R.drawable.rabbit_happy.
			Integer intRes = gifExpressionMaps.get(fileName);
			resId = intRes == null ? NO_RES : intRes;
		}
		return resId;
	}
	
	/**
	 * 根据gif文件名称获取下载地址
	 * @param fileName
	 * @return
	 */
	public static String getGifExpressionUrl(String fileName) {
		// Returns null when the file name has no URL entry.
		return gifUrlMaps.get(fileName);
	}

	/**
	 * One list per type string, built on the first initEmoji or initGifExpress call and returned
	 * as the same instance afterwards, so changes a caller makes to that list stay in the cache.
	 */
	private static final ArrayMap<String, List<ExpressFace>> cacheMaps = new ArrayMap<String, List<ExpressFace>>();

	/**
	 * These three maps are filled once in the static block and only read afterwards.
	 */
	private static ArrayMap<String, Integer> emojiMaps = new ArrayMap<String, Integer>();
	private static ArrayMap<String, Integer> gifExpressionMaps = new ArrayMap<String, Integer>();
	private static ArrayMap<String, String> gifUrlMaps = new ArrayMap<String, String>();
	/**
	 * 初始化Map
	 */
	static {
		// Relies on emoji2Titles and emoji2Name having the same length and order; both hold 60
		// entries.
		for (int i = 0; i < emoji2Titles.length; i++) {
			emojiMaps.put(emoji2Titles[i], emoji2Name[i]);
		}
		
		String[] urls = PMDataManager.getInstance().getContext().getResources().getStringArray(R.array.gif_gammarabbit);
		int length = urls.length;
		// The loop runs over the URLs but indexes rabbitTitles, so the resource array must not be
		// longer than rabbitTitles; a gif beyond the array's end simply gets no URL.
		for (int i = 0; i < length; i++) {
			gifUrlMaps.put(rabbitTitles[i], urls[i]);
		}
		
		for (int i = 0, l = rabbitTitles.length; i < l; i++) {
			gifExpressionMaps.put(rabbitTitles[i], rabbitName[i]);
		}
	}

	/**
	 * 初始化emoji
	 * 
	 * @param emojiType
	 *            类型
	 * @return
	 */
	public static List<ExpressFace> initEmoji(String emojiType) {
		List<ExpressFace> dataList = cacheMaps.get(emojiType);
		// The type is matched ignoring case, but the cache is keyed by the exact string passed, so
		// "COM_EMOJI" builds and caches a separate list of its own.
		if (TYPE_COM_EMOJI.equalsIgnoreCase(emojiType)) {
			String[] titles = emoji2Titles;
			int[] names = emoji2Name;
			if (dataList == null) {
				dataList = new ArrayList<ExpressFace>();
				for (int i = 0; i < titles.length; i++) {
					// Flag 2 marks a small face.
					dataList.add(new ExpressFace(titles[i], names[i],
							2));
					// A delete key is added after every 20th face, so each page holds 20 faces
					// plus one delete key.
					if ((i + 1) % ExpressFace.faceCountForPage == 0) {
						dataList.add(new ExpressFace(DELETE_FACE_NAME,
								R.drawable.face_del, 2));
					}
				}
				// Pads a partial last page with null slots so its delete key lands in the 21st
				// slot: with 45 titles, deletes follow faces 20 and 40, 45 % 20 = 5 leaves 15
				// nulls, then a final delete makes 63 entries. The current 60 titles divide
				// evenly, so this step is skipped and the list has 63 entries with no nulls.
				if (emoji2Titles.length % ExpressFace.faceCountForPage != 0) {
					int count = ExpressFace.faceCountForPage
							- emoji2Titles.length
							% ExpressFace.faceCountForPage;
					for (int j = 0; j < count; j++) {
						// Null slots are blank cells, and anything reading the list must allow for
						// them.
						dataList.add(null);
					}
					dataList.add(new ExpressFace(DELETE_FACE_NAME,
							R.drawable.face_del, 2));
				}
				cacheMaps.put(emojiType, dataList);
			}
		} else {
			// Any other type returns null without touching the cache.
			dataList = null;
		}
		return dataList;
	}

	/**
	 * 初始化gif表情
	 * 
	 * @param emojiType
	 *            类型
	 * @return
	 */
	public static List<ExpressFace> initGifExpress(String emojiType) {
		List<ExpressFace> dataList = cacheMaps.get(emojiType);
		if (TYPE_RABBIT.equalsIgnoreCase(emojiType)) {
			String[] titles = rabbitTitles;
			int[] names = rabbitName;
			int[] images = rabbitImages;
			int[] descriptions = rabbitDescription;
			if (dataList == null) {
				dataList = new ArrayList<ExpressFace>();
				for (int i = 0; i < titles.length; i++) {
					// Flag 5 marks a big face; description and displayImage fall back to -1 when
					// their arrays are null. Gif lists get no delete keys or padding.
					dataList.add(new ExpressFace(titles[i], names[i],
							5, descriptions == null ? -1 
									: descriptions[i],
											images == null ? -1 : images[i]));
				}
				cacheMaps.put(emojiType, dataList);
			}
		} else {
			// Any type other than rabbit, ignoring case, returns null.
			dataList = null;
		}
		return dataList;
	}
	
	/**
	 * 通过表情名称找到表情的类型
	 * 
	 * @param face
	 *            表情名称
	 * @param isEmoji
	 *            是否为emoji，true则代表是emoji表情，false则代表是gif表情
	 * @return
	 */
	public static String getExpressionTypeByFaceName(String face, boolean isEmoji) {
		String faceName = null;
		// Returns the type constant only when face matches a title of the chosen set, ignoring
		// case; a null face or no match gives null.
		if (isEmoji) {
			boolean isEmoji2 = isContain(emoji2Titles, face);
			if (isEmoji2) {
				faceName = TYPE_COM_EMOJI;
			}
		} else {
			boolean isRabbit = isContain(rabbitTitles, face);
			if (isRabbit) {
				faceName = TYPE_RABBIT;
			}
		}
		return faceName;
	}
	
	/**
	 * 是否包含某种类型的表情文字
	 * @param titles
	 * @param title
	 * @return
	 */
	private static boolean isContain(String[] titles, String title) {
		boolean isContain = false;
		// A null array or a null title yields false, since equalsIgnoreCase(null) is false.
		if (titles != null) {
			for (String name : titles) {
				if (name.equalsIgnoreCase(title)) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
	
	/**
	 * 初始化所有的emoji
	 * 
	 * @return
	 */
	public static List<ExpressFace> initAllEmoji() {
		List<ExpressFace> dataList = new ArrayList<ExpressFace>();
		// Copies the cached list into a new one, so callers can change the result without altering
		// the cache; the copy keeps the null padding and delete entries.
		List<ExpressFace> emojiList = initEmoji(TYPE_COM_EMOJI);
		dataList.addAll(emojiList);
		return dataList;
	}
	
	/**
	 * 初始化所有的gif表情图片
	 * @return
	 */
	public static List<ExpressFace> initAllGif() {
		List<ExpressFace> dataList = new ArrayList<ExpressFace>();
		// Copy of the cached rabbit list; initGifExpress never returns null for TYPE_RABBIT, so
		// addAll always receives a list.
		List<ExpressFace> rabbitList = initGifExpress(TYPE_RABBIT);
		dataList.addAll(rabbitList);
		return dataList;
	}
}

/*
 * Builds one bottom-bar function item for the chat screen from a numeric type code. The code
 * becomes the item id and chooses its icon and name resources; only types 1, 2, 3, 4, 5, 8, 11 and
 * 13 set them.
 */
package com.garnonia.mo.client.module.mochat.view.messageitems;

import com.garnonia.mo.client.R;

public class ChatFunctionMenuItemFactory
{
	public static ChatFunctionMenuItem createMenuItem(int type)
	{
		ChatFunctionMenuItem item = new ChatFunctionMenuItem();
		item.setId(type);
		switch (type)
		{
			case 1:
			{
				
				item.setIconResId(R.drawable.chat_bottom_function_photo_btn_bg);
				item.setNameResId(R.string.function_photo);
				// Only type 1 is marked as supporting replay; other types leave that setting at
				// whatever the item starts with.
				item.setSupportReplay(true);
				break;
			}
			case 2:
			{
				item.setIconResId(R.drawable.chat_bottom_function_camera_btn_bg);
				item.setNameResId(R.string.function_photograph);
				break;
			}
			case 3:
			{
				item.setIconResId(R.drawable.chat_bottom_function_location_btn_bg);
				item.setNameResId(R.string.function_position);
				break;
			}
			case 4:
			{
				item.setIconResId(R.drawable.chat_bottom_function_card_btn_bg);
				item.setNameResId(R.string.function_businesscard);
				break;
			}
			case 5:
			{
				item.setIconResId(R.drawable.chat_bottom_function_audio_input_btn_bg);
				item.setNameResId(R.string.function_voice_input);
				break;
			}
			case 8:
			{
				item.setIconResId(R.drawable.chat_bottom_function_voice_input_btn_bg);
				item.setNameResId(R.string.function_extend);
				break;
			}
			case 11:
			{
				item.setIconResId(R.drawable.chat_bottom_function_long_voice_btn_bg);
				item.setNameResId(R.string.function_long_voice);
				break;
			}
			case 13:
			{
				item.setIconResId(R.drawable.chat_bottom_function_history_btn_bg);
				item.setNameResId(R.string.function_history);
				break;
			}

			// An unlisted code such as 6 still returns an item, with its id set but no icon or
			// name resource.
			default:
				break;
		}
		
		return item;
	}
}

package org.cocos2dx.plugin;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public interface IAPList {
	/**
	 * Product kinds; each value is its position, with 0 for NONE.
	 */
	public static enum eIapProductTypes {
		NONE_product (0),
		LOTTERY_TURNTABLE_product(1),
		TNT_BOMB_PACKAGE_product (2),
		TNT_BOMB_MINI_PACKAGE_product (3),
		SALE_DISCOUNT_TNT_PACK_MINI_product (4),
		BONUS_SALE_MINI_PACK_product (5),
		CHAPTER_UNLOCK_1_product (6),
		CHAPTER_UNLOCK_2_product (7),
		CHAPTER_UNLOCK_3_product (8),
		CHAPTER_UNLOCK_4_product (9),
		CHAPTER_UNLOCK_5_product (10),
		UNLIMITED_ENERGY_product (11),    
		IM_RUBY_1_product (12),
		IM_RUBY_2_product (13),
		SUPER_BOMB_product (14),
		SHIELD_product (15),
		BOMB_UPGRADE_PACKAGE_product (16),
		EARTHQUAKE_product (17);    

		private eIapProductTypes(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}

		/**
		 * Changing a value at run time does not re-key productsID, which was filled with the
		 * values held when the class loaded.
		 */
		public void setValue(int value) {
			this.value = value;
		}

	}
    
    @SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> productsID = new HashMap<Integer, String>()
	{		
		private static final long serialVersionUID = 1L;
		{
			put(eIapProductTypes.LOTTERY_TURNTABLE_product.getValue(), 	"lottery_turn");
			put(eIapProductTypes.TNT_BOMB_PACKAGE_product.getValue(), 	"tnt_pack" );				
			put(eIapProductTypes.TNT_BOMB_MINI_PACKAGE_product.getValue(), "tnt_mini_pack");
			put(eIapProductTypes.SALE_DISCOUNT_TNT_PACK_MINI_product.getValue(),"tnt_mini_pack_discount");
			put(eIapProductTypes.BONUS_SALE_MINI_PACK_product.getValue(), "bonus_pack");
			put(eIapProductTypes.CHAPTER_UNLOCK_1_product.getValue(), "chapter_1");
			put(eIapProductTypes.CHAPTER_UNLOCK_2_product.getValue(), "chapter_2");
			put(eIapProductTypes.CHAPTER_UNLOCK_3_product.getValue(), "chapter_3");
			put(eIapProductTypes.CHAPTER_UNLOCK_4_product.getValue(), "chapter_4");
			put(eIapProductTypes.CHAPTER_UNLOCK_5_product.getValue(), "chapter_5");
			put(eIapProductTypes.UNLIMITED_ENERGY_product.getValue(), "unlimited_energy");
			put(eIapProductTypes.IM_RUBY_1_product.getValue(), "ruby_1");
			put(eIapProductTypes.IM_RUBY_2_product.getValue(), "ruby_2");
			put(eIapProductTypes.SUPER_BOMB_product.getValue(), "super_bomb");
			put(eIapProductTypes.SHIELD_product.getValue(), "shield");
			put(eIapProductTypes.BOMB_UPGRADE_PACKAGE_product.getValue(), "bomb_upgrade");
			put(eIapProductTypes.EARTHQUAKE_product.getValue(), "earthquake");
		}
	};
	
}

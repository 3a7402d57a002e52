/*
 * Lists three reward choices; each constant overrides toInt to return its own digit string, "1"
 * through "3".
 */
package com.zenletia.apps.tripletriad;

public enum RewardRule {
	One {
		@Override
		public String toInt() {
			return "1";
		}
	},
	All {
		@Override
		public String toInt() {
			return "2";
		}
	},
	Direct {
		@Override
		public String toInt() {
			return "3";
		}
	};

	public String toInt() {
		return "0";
	}
}

// Stand-in for AndBase's AbOnItemClickListener (com.ab, not served by any registry).
package com.ab.view.listener;

public interface AbOnItemClickListener {
	void onClick(int position);
}

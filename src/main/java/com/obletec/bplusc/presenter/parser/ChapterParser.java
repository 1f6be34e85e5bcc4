/*
 * Builds a ChapterGroupBuilder from a chapter list reply: the total count, the cover logo, the
 * newest chapter, then one ChapterGroup per volume holding that volume's chapters in reply order.
 * Unlike ResponseValues, these paths start at Response.GetChapterListRsp, so a reply element with
 * any other name is not read.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupBuilder;
import com.obletec.bplusc.presenter.model.ChapterHead;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * Reads a chapter list page (Response.GetChapterListRsp: totalCount, bigLogo, LatestChapter and
 * VolumeList.Volume items, each with volumeName and ChapterList.Chapter items).
 */
public class ChapterParser {

	private static final String ROOT = "Response.GetChapterListRsp";

	private static ChapterParser instance;

	public static synchronized ChapterParser getInstance() {
		if (instance == null) {
			instance = new ChapterParser();
		}
		return instance;
	}

	/** The page; null when the reply holds no chapter list. */
	public static ChapterGroupBuilder parse(ResponseTree tree) {
		if (tree == null) {
			return null;
		}
		ArrayList<ResponseNode> total = tree.getNodes(ROOT + ".totalCount");
		// totalCount marks the reply as a chapter list; without it the result is null even when
		// volumes are present.
		if (total.isEmpty()) {
			return null;
		}
		ChapterGroupBuilder page = new ChapterGroupBuilder();
		// 0 is the fallback passed to UrlChecker.parseInt for the count text.
		page.setTotalCount(UrlChecker.parseInt(total.get(0).getValue(), 0));
		ArrayList<ResponseNode> logo = tree.getNodes(ROOT + ".bigLogo");
		if (!logo.isEmpty()) {
			page.setBigLogo(logo.get(0).getValue());
		}
		ArrayList<ResponseNode> latest = tree.getNodes(ROOT + ".LatestChapter");
		if (!latest.isEmpty()) {
			ChapterHead head = new ChapterHead();
			head.chapterId = text(latest.get(0), "chapterId");
			head.chapterName = text(latest.get(0), "chapterName");
			page.setLatestChapter(head);
		}
		for (ResponseNode volume : tree.getNodes(ROOT + ".VolumeList.Volume")) {
			ChapterGroup group = new ChapterGroup();
			group.setVolumeName(text(volume, "volumeName"));
			// The chapters of every ChapterList in the volume go into the same group, one list
			// after another.
			for (ResponseNode list : volume.getChildren("ChapterList")) {
				for (ResponseNode chapter : list.getChildren("Chapter")) {
					ChapterItem item = new ChapterItem();
					item.setChapterId(text(chapter, "chapterId"));
					item.setChapterName(text(chapter, "chapterName"));
					group.addChapter(item);
				}
			}
			page.addVolume(group);
		}
		return page;
	}

	/**
	 * Gives the first child's text, or null when the child is missing, so an absent chapterId or
	 * chapterName stays null on the item.
	 */
	private static String text(ResponseNode node, String name) {
		ArrayList<ResponseNode> children = node.getChildren(name);
		return children.isEmpty() ? null : children.get(0).getValue();
	}
}

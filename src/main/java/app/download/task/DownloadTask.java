/*
 * Downloads one item and its chapters into a folder tree. A first page load with the
 * "download_rule" yields a Panel: its title names a folder under directory, and its items are the
 * chapters. Each chapter page is then loaded through a second, reused controller, and its images
 * are saved as numbered jpg files. The record is updated as it goes, saved through the download
 * DAO when one is available, and broadcast through MessageSender. The status field is polled
 * between steps so the values 3 or 6 stop the loops, and the web views of both controllers are
 * destroyed at the end.
 */
package app.download.task;

import app.common.FileUtils;
import app.common.ResourceRequest;
import app.error.ApiException;
import app.core.AppContext;
import app.core.MessageSender;
import app.feed.Panel;
import app.expression.PageController;
import app.bridge.system.PageTask;
import de.greenrobot.dao.AbstractDao;
import app.browser.bookmark.BookmarkDatabase;

import java.io.File;

import org.json.JSONObject;

public class DownloadTask extends DownloadTask2 {

	/**
	 * Rejects any name with a ".." segment, splitting on both / and \. For example, "a/../b"
	 * throws code -3, while "a/b" and null come back unchanged; the result is used as a folder
	 * name.
	 */
	private static String checkName(String name) throws TaskAbortException {
		if (name != null) {
			for (String part : name.split("[/\\\\]")) {
				if (part.equals("..")) {
					throw new TaskAbortException(-3, "invalid name");
				}
			}
		}
		return name;
	}

	@Override
	public void run() {
		if (record == null) {
			return;
		}
		long taskid = record.id;
		long status0 = record.status;
		// Stays null if the database lookup throws; every later update is then skipped and the
		// download still runs.
		AbstractDao dao = null;
		String fullTitle;
		File dest = null;
		PageController page = null;
		PageController page2 = null;

		if(taskId == -99L){
			System.out.println("virtual task id!!!");
		}
		
		try {
			dao = BookmarkDatabase.getInstance().getDao().getDownloadDao();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Type and running status are set in memory first; they reach the database with the first
		// dao.update below.
		record.type = 3L;
		record.status = 2L;

		try {
			// 加载下载页面
			JSONObject args = new JSONObject();
			args.put("site", ResourceRequest.extractHost(url));
			args.put("rule", "download_rule");

			page = PageController.parseKeyed(url, args, true);
			page.page = 1;
			page.count = 0;
			page.context = AppContext.getContext();

			Panel result = new PageTask(page, false).load();
			
			if (result == null) {
				throw new TaskAbortException(-3, "bookItem null");
			}
			
			// 创建下载目录
			if (result.title == null) {
				throw new TaskAbortException(-3, "title null");
			}
			
			fullTitle = checkName(result.title);
			// The trailing slash lets record.content be built by plain concatenation of directory
			// and this name.
			fileName = fullTitle + "/";
			dest = new File(directory, fileName);
						
			if(!dest.exists())
			{
				dest.mkdirs();
			}
			
			record.title = fullTitle;
			record.cover = result.cover;
			record.content = directory + fileName;

			if (dao != null) {
				dao.update(record);
			}

			MessageSender.sendToAll(58000500, 0, 0, record);

			// 下载封面文件
			File fileCover = new File(dest, "cover.jpg");
			ResourceRequest.download(record.cover, fileCover.getAbsolutePath());

			if (result.items == null || result.items.size() == 0) {
				throw new TaskAbortException(-3, "chapters null");
			}
	
			final int countAll = result.items.size();

			File fileData = new File(dest, "data.json");
			// The whole first-page Panel is written in its string form to data.json before any
			// chapter is loaded.
			FileUtils.writeText(fileData, result.toString(), null);

			// Progress counts chapters, not bytes: current starts at 0 and total is the number of
			// chapter items.
			record.setCurrentBytes(0);
			record.setTotalBytes(countAll);
			
			long currentBytes = record.getCurrentBytes();
			long totalBytes = record.getTotalBytes();

			// 加载分页页面
			// Chapters are pages of the same site, found by its rules for their urls.
			JSONObject chapterArgs = new JSONObject();
			chapterArgs.put("site", ResourceRequest.extractHost(url));
			// One controller built from the first chapter url serves every chapter; reset() and a
			// new url prepare it for each load.
			page2 = PageController.parseKeyed(result.items.get(0).url, chapterArgs, true);
			page2.page = 1;
			page2.count = 0;
			page2.context = AppContext.getContext();
			
			for (int i = 0; i < countAll; i++)
			{
				// The status field is checked before each chapter; 3 or 6 is copied into the
				// record and the loop stops, leaving currentBytes short of totalBytes.
				if (status == 3L) {
					record.status = 3L;
					break;
				}
				if (status == 6L) {
					record.status = 6L;
					break;
				}
				
				String url = result.items.get(i).url;
				if (url != null && url.startsWith("method://load('")) {
					url = url.substring(15, url.length() - 2);
				}
				
				page2.reset();
				page2.url = url;

				Panel result2 = new PageTask(page2, false).load();

				if (result2 != null) {
					// Each chapter gets its own folder under record.content, named by its o_id
					// after the same ".." check.
					File dest2 = new File(this.record.content, checkName(result2.o_id));

					if (!dest2.exists()) {
						dest2.mkdir();
					}
			
					File fileData2 = new File(dest2, "data.json");
					FileUtils.writeText(fileData2, result2.toString(), null);
			
					if (result2.cover != null) {
						File fileCover2 = new File(dest2, "cover.jpg");
						ResourceRequest.download(result2.cover, fileCover2.getAbsolutePath());
					}

					if (result2.items != null) {
						int count = 0;
						// Names are zero-padded to four digits above 999 images, else three, so
						// j=7 gives "0007.jpg" or "007.jpg" and they sort in order.
						String format = result2.items.size() > 999 ? "%04d.%s" : "%03d.%s";
				
						int countAll2 = result2.items.size();
						int index = 0;

						for (int j = 0; j < countAll2; j++)
						{
							if (status == 3L) {
								record.status = 3L;
								break;
							} else if (status == 6L) {
								record.status = 6L;
								break;
							}
							
							File fileItem2 = new File(dest2, String.format(format, j, "jpg"));
							
							// Files already present and larger than 512 bytes are kept, so a rerun
							// skips finished images and refetches small or missing ones.
							if(!fileItem2.exists() || !fileItem2.isFile() || fileItem2.length() <= 512)
							{
								ResourceRequest.download(result2.items.get(j).url, fileItem2.getAbsolutePath());
							}
							
							count++;
							index = count;

							MessageSender.sendToAll(58000501, count, countAll2, this.record);
						}

						// index reaches countAll2 only if the image loop ran to the end without a
						// break; an empty image list also counts as done, while a null list or
						// null page does not.
						if (index == countAll2) {
							currentBytes++;
						}
					}
				}

				record.setCurrentBytes(currentBytes);

				if (dao != null) {
					dao.update(record);
				}

				MessageSender.sendToAll(58000501, 0, 0, record);
			}
			
			// Status becomes 5 only when every chapter completed; otherwise the current status
			// field value is written to the record as it is.
			if (currentBytes == totalBytes) {
				status = 5L;
			}
			
			record.setCurrentBytes(currentBytes);
			record.status = status;
			
			if (dao != null) {
				dao.update(record);
			}
			
			// Only 5, 6 and 3 trigger a callback; any other status ends without one.
			switch ((int) record.status) {
			case 5:
				notifyCompleted();
				break;
			case 6:
				notifyError();
				break;
			case 3:
				finishTask();
				break;
			}
			
			record.toString();
		} catch (ApiException e) {
			// ApiException, including the TaskAbortException code -3 thrown above, marks the task
			// 4 and reports its own code.
			status = 4L;
			record.status = 4L;

			if (dao != null) {
				dao.update(record);
			}

			postEvent(e.getCode());
		} catch (Exception e2) {
			status = 4L;
			record.status = 4L;

			if (dao != null) {
				dao.update(record);
			}

			// Any other exception is reported with the fixed code -2.
			postEvent(-2);
		} finally {
			// Cleanup errors are swallowed so they cannot replace the outcome already recorded.
			try {
				if (page != null) {
					page.destroyWebView();
				}

				if (page2 != null) {
					page2.destroyWebView();
				}
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Holds a version string, download URL, download info, integer file size and file name as a
 * Java-serializable bean whose accessors read and write each field directly.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

	public class FixData implements Serializable{
		
		
		private String version ;
		
		private String downUrl;
		
		private String downInfo;
		
		/**
		 * Stored as an int, unlike Data's string fileSize, so sizes above Integer.MAX_VALUE cannot
		 * be held.
		 */
		private int fileSize;
		
		private String fileName;

		public String getStrVsersion() {
			return version;
		}

		public void setStrVsersion(String version) {
			this.version = version;
		}

		public String getStrDownUrl() {
			return downUrl;
		}

		public void setStrDownUrl(String downUrl) {
			this.downUrl = downUrl;
		}

		public String getStrDownInfo() {
			return downInfo;
		}

		public void setStrDownInfo(String downInfo) {
			this.downInfo = downInfo;
		}

		public int getnFileSize() {
			return fileSize;
		}

		public void setnFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

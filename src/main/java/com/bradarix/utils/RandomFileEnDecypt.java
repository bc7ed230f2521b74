package com.bradarix.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomFile 文件加密/解密
 * 在文件尾部添加密文
 * 文件前面至多100个字节按下标异或加密
 * 				密文				 密文长度			尾 部 标 识
 *  | filename bytes["length" bytes]  [4byte]      Base64(tagEnd) bytes |
 *
 */
public class RandomFileEnDecypt {

	/**
	 * 加密/解密 文件头部字节数的上限
	 */
	private static final int FILE_EN_DE_LEN = 100;


	/**
	 * 加密随机文件
	 * @param fileName //随机文件名
	 * @param tagEnd //密钥尾部标识
	 * @return 是否加密成功
	 */
	public static boolean encode(final String fileName, final String tagEnd) {
		RandomAccessFile randomAccessFile = null;
		try{
			File testFile = new File(fileName);
			if(!testFile.exists()) {
				System.out.println("FileName = "+fileName +" no exists");
				return false;
			}

			byte[] lengBytes = int2Bytes(fileName.getBytes().length);//文件名长度
			String end = Base64.encode(tagEnd.getBytes());//尾部标识

			randomAccessFile = new RandomAccessFile(fileName, "rw");
			long length = randomAccessFile.length();//start position
			int fileEnDeLen = length<FILE_EN_DE_LEN?(int)length:FILE_EN_DE_LEN;
			//开始加密
			byte[] bytes = new byte[fileEnDeLen];
			randomAccessFile.seek(0);
			randomAccessFile.read(bytes);
			for (int i = 0; i < fileEnDeLen; i++) {
				bytes[i] = (byte) (bytes[i]^i);
			}
			//写回加密后的bytes
			randomAccessFile.seek(0);
			randomAccessFile.write(bytes);

			//构造加密文件结构
			randomAccessFile.seek(length);
			randomAccessFile.write(fileName.getBytes());//name
			randomAccessFile.write(lengBytes);//name length
			randomAccessFile.writeBytes(end);
			randomAccessFile.close();
			return true;
		}catch (IOException e) {
		}finally {
			if(randomAccessFile!=null) try {
				randomAccessFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 解密随机文件
	 * @param fileName //随机文件名
	 * @param tagEnd //密钥尾部标识
	 * @return 解出的密文，失败时为null
	 */
	public static String decode(final String fileName, final String tagEnd) {
		RandomAccessFile randomAccessFile = null;
		try{
			if(!isRandFileEn(fileName, tagEnd)) return null;

			randomAccessFile = new RandomAccessFile(fileName, "rw");//random file
			long length = randomAccessFile.length();//file length
			String end = Base64.encode(tagEnd.getBytes());
			int endLen = end.getBytes().length;//end string length bytes

			long loc = length - endLen - 4;//密文长度起始位，四个字节表示 length byte  int
			randomAccessFile.seek(loc);
			byte[] bytes = new byte[4];
			randomAccessFile.read(bytes);
			int len = bytes2Int(bytes);
			System.out.print("length = "+len+"");
			bytes = new byte[len];//定义一个与length相等的大小的bytes
			loc = loc - len;//密文起始位
			//读取密文
			randomAccessFile.seek(loc);
			randomAccessFile.read(bytes);
			//开始解密
			int fileEnDeLen = loc<FILE_EN_DE_LEN?(int)loc:FILE_EN_DE_LEN;
			byte[] bs = new byte[fileEnDeLen];
			randomAccessFile.seek(0);
			randomAccessFile.read(bs);
			for (int i = 0; i < fileEnDeLen; i++) {
				bs[i] = (byte) (bs[i]^i);
			}
			//写回解密后的bytes
			randomAccessFile.seek(0);
			randomAccessFile.write(bs);
			randomAccessFile.setLength(loc);//截掉尾部附加的密文结构
			randomAccessFile.close();

			String string = new String(bytes);
			System.out.println(""+string);
			return string;
		}catch (IOException e) {
		}finally {
			if(randomAccessFile!=null ) try {
				randomAccessFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 判断文件是否为加密随机文件
	 * @param fileName //随机文件名
	 * @param tagEnd //密钥尾部标识
	 * @return 文件尾部是否带有该标识
	 */
	public static boolean isRandFileEn(final String fileName, final String tagEnd) {
		RandomAccessFile randomAccessFile = null;
		try{
			File testFile = new File(fileName);
			if(!testFile.exists()) {
				return false;
			}
			randomAccessFile = new RandomAccessFile(fileName, "r");
			String end = Base64.encode(tagEnd.getBytes());
			int endLen = end.getBytes().length;//end string length bytes
			long length = randomAccessFile.length();//file length
			if(length>endLen){//if file length small than endStr,file within no secret
				long loc = length-endLen;
				randomAccessFile.seek(loc);
				byte[] bytes = new byte[endLen];
				randomAccessFile.read(bytes);
				if(new String(bytes).equals(end)){
					return true;
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(randomAccessFile!=null) try {
				randomAccessFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/** 整形转换成4个字节 */
	private static byte[] int2Bytes(int intVal){
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			result[i] = (byte)((intVal >> (32 - (i + 1)*8)) & 0xFF );
		}
		return result;
	}

	/** 四个字节转换成整形 */
	private static int bytes2Int(byte[] bytes){
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = result << 8;
			result = result | (bytes[i] & 0xFF);
		}
		return result;
	}
}

/*
 * Byte routines for the lock's challenge and PIN exchange. vendor_encrypt_auth_alg joins a serial
 * number and a random challenge, echoes the challenge into auth, and fills the remaining bytes
 * from encrypt_cac0 plus encrypt_cac1 over the joined bytes. vendor_encrypt_pin_alg XORs data with
 * a repeating password, and cks_gen sums bytes into one wrapping checksum byte.
 */
package com.minedex.blelock.libs.bluetooth;

final class EncryptUtil {

	
	///////////////////////加密算法函数///////////////////////////////
	//输入的参数包括：序列号，认证密钥的长度，随机数，随机数的长度
	//输出的参数包括：认证数据包

	//////////////////////////加密算法开始///////////////////////////////////////////
	public static byte vendor_encrypt_auth_alg(byte[] sn,byte key_len,byte[] randnum,byte rand_len,byte[] auth)
	{
	    int i = 0;
	    byte data,data1 = 0,data2;
	    // The serial is followed by the challenge here, so key_len plus rand_len must not exceed
	    // 8. For example, key_len 4 and rand_len 2 give auth[0..1] equal to the challenge, auth[2]
	    // = cac0(index 3) + cac1(index 4), and auth[3] = cac0(4) + cac1(5).
	    byte[] temp=new byte[8];
	    ////把序列号和随机数组合在一起
	    for(i=0;i<key_len;i++)
	    {
	        temp[i] = sn[i];
	    }
	    for(i=key_len;i<key_len+rand_len;i++)
	    {
	        temp[i] = randnum[i-key_len];
	    }
	    //先把响应数据包里面的前面几位赋值为随机数
	    for(i=0;i<rand_len;i++)
	    {
	        auth[i] = randnum[i];
	    }
	    for(i=rand_len;i<key_len;i++)
	    {
	        data=encrypt_cac0(temp ,(byte) (key_len+rand_len),(byte) (i+1));
	        auth[i] = data;
	    }
	    for(i=rand_len;i<key_len;i++)
	    {
	        data1 = encrypt_cac1(temp ,(byte) (key_len+rand_len),(byte) (i+2));
	        auth[i] += data1;
	    }
	    data2 = 1;
	    return data2;
	}

	public static void vendor_encrypt_pin_alg(byte[] source,byte src_len,byte[] pass,byte pass_len,byte[] sec_out)
	{
	    byte i;
	    if( sec_out != null)
	    {
	        for(i=0;i<src_len;i++)
	        {
	            // The password repeats every pass_len bytes, so pass_len must not be zero. XORing
	            // the output again with the same password gives back source.
	            sec_out[i] = (byte) (((source[i]&0xff) ^ (pass[i%pass_len]&0xff)) ) ;
	            if(sec_out[i] == 0)
	                ;//the sec_out[i] will be zero
	        }
	    }
	}


	/**
	 * Treats bytes as ASCII digits. Positions not divisible by index add the digit sum of digit
	 * times index, and the other positions add the plain digit. The result is the check digit, (10
	 * - total % 10) % 10, times index. Index must be non-zero.
	 */
	public static byte encrypt_cac0(byte[] sn, byte length, byte index) {
		int i;
		int even = 0;
		int odd = 0;
		int src;
		for (i = 0; i < length; i++) {
			if ((i % (index&0xFF)) != 0) {

				src = (sn[i] & 0xFF) - '0';
				src *= (index&0xFF);
				even += ((src % 10) + (src / 10));
			} else {
				src = (sn[i] & 0xFF) - '0';
				odd += src;
			}
		}

		return (byte) ((((even + odd) % 10) == 0 ? 0 : (10 - ((even + odd) % 10)))
									* (index&0xFF));
	}
	public static byte encrypt_cac1(byte[] sn, byte length, byte index) {
	    byte i;
	    byte sec_code = 0;
	    
	    for(i=0;i<length;i++)
	    {
	 
	         // Bytes at multiples of index subtract their value mod index, others add it, and the
	         // sum wraps at 8 bits.
	         if( (byte)(i % index)==0 )
	        {
	            sec_code -= ((sn[i]&0xff) % (index&0xff)) ;
	 
	        }
	        else
	        {
	            sec_code += ((sn[i]&0xff) % (index&0xff));
	 
	        }
	    }
	    return (byte)sec_code ;
	}
	public static byte cks_gen(byte[] data,int len)
	{
	    byte temp=0;
	    int i;
	    for(i=0;i<len;i++){
	    	temp+=data[i];
	    }
	    return temp;
	}
}

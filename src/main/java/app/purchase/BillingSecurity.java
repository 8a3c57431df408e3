/*
 * Checks that a purchase payload was signed with the private half of a given RSA public key.
 * verifyPurchase rejects empty input, decodePublicKey turns Base64 X.509 key text into a
 * PublicKey, and verifySignature decodes the Base64 signature and runs a SHA1withRSA check over
 * the payload. All methods are static and keep no state.
 */
package app.purchase;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

abstract public class BillingSecurity     
{
    //解码公钥
    public static PublicKey decodePublicKey(String base64EncodedPublicKey) throws IOException 
    {
        PublicKey result = null;
        try 
        {
            // The text must be Base64 of an X.509 SubjectPublicKeyInfo; a readable string holding
            // another structure fails in generatePublic and becomes an IOException below.
            byte[] decodedKey = Base64.decode(base64EncodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            result = keyFactory.generatePublic(new X509EncodedKeySpec(
                    decodedKey));
        } 
        catch (NoSuchAlgorithmException e) 
        {
            // Every Java platform must provide RSA, so its absence is treated as an environment
            // error and not as a failed verification.
            throw new RuntimeException(e);
        } 
        catch (InvalidKeySpecException e) 
        {
            String msse = "Invalid key specification: " + e;
            throw new IOException(msse);
        }
        return result;
    }
    
    //验证签名
    public static boolean verifySignature(PublicKey key, String signedData,String signature)
    {
        byte[] signatureBytes;        
            try 
            {
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } 
            catch (IllegalArgumentException e)
            {
                // Signature text that cannot be Base64-decoded counts as a failed verification
                // instead of an exception.
                return false;
            }
            
            try 
            {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                sig.update(signedData.getBytes());
                if (!sig.verify(signatureBytes)) 
                {
                    return false;
                }
                else 
                {
                    return true;
                }
            } 
            catch (NoSuchAlgorithmException e) 
            {
                throw new RuntimeException(e);
            } 
            catch (InvalidKeyException e) 
            {
            } 
            catch (SignatureException e) 
            {
            }
            // Reached when the key cannot start a verifier or the signature bytes are malformed;
            // both count as an invalid purchase.
            return false;
    }
    
    //验证购买是否合法
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
    {
        // Empty or null arguments give false before any decoding; a non-empty but malformed key
        // still throws IOException from decodePublicKey.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
        {
            return false;
        }
        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

}

package eu.veltanix.xltp.ApplicationXML.provider;

import eu.veltanix.xltp.ApplicationXML.IMD5Calculator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This component can calculate MD5 hash values, similar to a "fingerprint" of
 * "data".
 */

@Component
public class MD5Calculator implements IMD5Calculator {

    private MessageDigest digestInstance;

    /**
     * Initializes this object. It is invoked by the OSGi runtime after all the
     * required references are met. For details see
     * {@link org.osgi.service.component.annotations.Activate}.
     */
    @Activate
    public synchronized void activate() {

        try {
            this.digestInstance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

            IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);

            ResourcesPlugin.getPlugin().getLog().log(status);

            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

        }

    }

    /**
     * Terminates this object. It is invoked by the OSGi runtime just before the
     * reference is lost. The digest instance is released.
     * <p>
     * For details see
     * {@link org.osgi.service.component.annotations.Deactivate}.
     * </p>
     */
    @Deactivate
    public synchronized void deactivate() {
        this.digestInstance = null;
    }

    /**
     * Computes the MD5 value for the given String.
     *
     * @see eu.veltanix.xltp.ApplicationXML.IMD5Calculator#computeMd5(String)
     */
    @Override
    public synchronized String computeMd5(String plaintext) {

        return computeMd5(plaintext.getBytes());
    }
    
    /**
     * Computes the MD5 value for the given array of bytes.
     *
     * @see eu.veltanix.xltp.ApplicationXML.IMD5Calculator#computeMd5(byte[])
     */
    @Override
    public synchronized String computeMd5(byte[] plaintext) {

        String result = null;

        if (this.digestInstance != null) {

            this.digestInstance.reset();
            this.digestInstance.update(plaintext);

            byte[] hashResult = this. digestInstance.digest();

            result = DatatypeConverter.printHexBinary(hashResult);

        }

        return result;
    }

}

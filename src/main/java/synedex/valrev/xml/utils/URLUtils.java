package synedex.valrev.xml.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils
{
	//----------------------------------------------------------------
	// URL d'un nom : une URL telle quelle, sinon un fichier du
	// repertoire path (un nom absolu reste tel quel)
	//----------------------------------------------------------------
	public static URL newURL (String name, String path) throws MalformedURLException, FileNotFoundException
	{
		try
		{
			return new URL (name) ;
		}
		catch (MalformedURLException e)
		{
			File f = new File (name) ;
			if (!f.isAbsolute())
				f = new File (path, name) ;
			if (!f.exists())
				throw new FileNotFoundException (f.getPath()) ;
			return f.toURI().toURL() ;
		}
	}
}

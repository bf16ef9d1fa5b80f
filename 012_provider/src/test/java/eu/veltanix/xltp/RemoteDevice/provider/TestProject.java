/*
 * Builds Eclipse resource objects as dynamic proxies over a folder on disk, so the XLTP code can
 * read and write project files in a plain JUnit run. Every proxy holds the project folder and its
 * own file, keeps no other state and answers each call from the file system, and each lookup makes
 * a fresh proxy. Child lookups, the project lookup and visits all go back through resource, and
 * file writes go through write.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Test fixture: a project of the workspace, which cannot be had without the running Eclipse workspace. It is a
 * folder on disk, and its files and folders answer the resource calls the XLTP parts make (exists, contents,
 * create, set contents, visit, location).
 */
final class TestProject {

	private TestProject() {
	}

	/** @return the project kept in the folder, which is created */
	static IProject create(File folder) {
		folder.mkdirs();
		// The folder is both the project root and the proxied file, so getFullPath yields just "/"
		// plus the folder name.
		return (IProject) resource(folder, folder, IProject.class);
	}

	/** @return the folder of the project on disk */
	static File folder(IResource resource) {
		return new File(resource.getLocationURI());
	}

	private static Object resource(File project, File file, Class<?> type) {
		return Proxy.newProxyInstance(TestProject.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					// Dispatch is by method name only, so overloads such as getFile(String) and
					// getFile(IPath) share one case and both become a child path through the
					// argument's toString.
					switch (method.getName()) {
					case "getName":
						return file.getName();
					case "getFileExtension": {
						int dot = file.getName().lastIndexOf('.');
						return dot < 0 ? null : file.getName().substring(dot + 1);
					}
					case "exists":
						return type == IFile.class ? file.isFile() : file.isDirectory();
					case "isOpen":
					case "isAccessible":
						return file.isDirectory();
					case "getType":
						return type == IFile.class ? IResource.FILE : type == IFolder.class ? IResource.FOLDER : IResource.PROJECT;
					case "getProject":
						return resource(project, project, IProject.class);
					case "getLocationURI":
						return file.toURI();
					case "getLocation":
						return new Path(file.getAbsolutePath());
					case "getFullPath":
						return new Path("/" + project.getName()).append(project.toPath().relativize(file.toPath()).toString());
					case "getFile":
						return resource(project, new File(file, args[0].toString()), IFile.class);
					case "getFolder":
						return resource(project, new File(file, args[0].toString()), IFolder.class);
					case "create":
						if (type == IFile.class) {
							// Files get the stream's content; folders and projects are made along
							// with their parents, and any other create arguments are ignored.
							write(file, (InputStream) args[0]);
						} else {
							file.mkdirs();
						}
						return null;
					case "setContents":
						write(file, (InputStream) args[0]);
						return null;
					case "getContents":
						if (!file.isFile()) {
							// A missing file fails with CoreException, the exception getContents
							// declares, rather than FileNotFoundException; the stream returned is
							// the caller's to close.
							throw new CoreException(new Status(IStatus.ERROR, "test", "Resource " + file + " does not exist."));
						}
						return new FileInputStream(file);
					case "delete":
						Files.deleteIfExists(file.toPath());
						return null;
					case "accept":
						visit(project, file, (IResourceVisitor) args[0]);
						return null;
					case "hashCode":
						return file.hashCode();
					case "equals":
						// Equality among proxies is by location on disk, so two proxies made for
						// the same path compare equal though they are distinct objects.
						return args[0] != null && Proxy.isProxyClass(args[0].getClass())
								&& args[0] instanceof IResource && Objects.equals(file.toURI(), ((IResource) args[0]).getLocationURI());
					case "toString":
						return type.getSimpleName() + " " + file.getName();
					default:
						throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
					}
				});
	}

	private static void write(File file, InputStream data) throws IOException {
		// Parent folders are made first, so a file can be created in a folder that was never
		// created; the stream is closed here, and an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (InputStream in = data) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void visit(File project, File file, IResourceVisitor visitor) throws CoreException {
		if (!file.exists()) {
			throw new CoreException(new Status(IStatus.ERROR, "test", "Resource " + file + " does not exist."));
		}
		// Pre-order walk: the visitor sees each resource before its children, and a false answer
		// or a plain file stops the descent; the project folder itself is handed over as the
		// project.
		Class<?> type = file.isFile() ? IFile.class : file.equals(project) ? IProject.class : IFolder.class;
		if (visitor.visit((IResource) resource(project, file, type)) && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					visit(project, child, visitor);
				}
			}
		}
	}
}

/*
 * welvaza: the native half of welvaza.ParallelPort. It moves one byte in or out of the I/O port
 * at an address through Linux's /dev/port, where the file offset is the port address.
 *
 * The device itself, a PC parallel port, is not here: when the environment variable WELVAZA_PORT
 * is set, the file it names stands in for /dev/port, and the byte at a register's address in
 * that file is what the device shows there.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <unistd.h>

static int openPorts(int flags) {
	const char *path = getenv("WELVAZA_PORT");
	return open(path ? path : "/dev/port", flags);
}

JNIEXPORT jint JNICALL Java_welvaza_ParallelPort_readOneByte(JNIEnv *env, jclass cls, jint port) {
	unsigned char data = 0;
	int fd = openPorts(O_RDONLY);
	pread(fd, &data, 1, port);
	close(fd);
	return data;
}

JNIEXPORT void JNICALL Java_welvaza_ParallelPort_writeOneByte(JNIEnv *env, jclass cls, jint port, jint data) {
	unsigned char byte = (unsigned char) data;
	int fd = openPorts(O_WRONLY);
	pwrite(fd, &byte, 1, port);
	close(fd);
}

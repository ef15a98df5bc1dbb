${data!}
